/*
 * Drives the account screens end to end under Robolectric against StubServer, covering login,
 * silent re-login, password reset, verification, logout, banned accounts, password change and
 * update prompts. Each test launches activities, types into fields and clicks, then waits on
 * asynchronous server answers with waitFor. Assertions check SharedPref, the stub's user records,
 * toasts and dialogs. Between steps, tests change stub state such as a user's user_type or the app
 * version, which proves the app fetched fresh data rather than reusing what it held.
 */
package com.galvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.gospeltrumpetapp.AccountSettingsActivity;
import com.galvatro.gospeltrumpetapp.ChangepwdActivity;
import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.LoginActivity;
import com.galvatro.gospeltrumpetapp.MainActivity;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.gospeltrumpetapp.ResetPasswordActivity;
import com.galvatro.gospeltrumpetapp.SettingsActivity;
import com.galvatro.gospeltrumpetapp.UpdateActivity;
import com.galvatro.gospeltrumpetapp.VerifyActivity;
import com.galvatro.object.LandingData;
import com.galvatro.object.Profile;
import com.galvatro.service.ForegroundService;
import com.galvatro.stub.StubServer;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountTest extends TestSupport {

    /**
     * Reads the Profile the app last stored under profileData, so each call sees the newest saved
     * value.
     */
    private Profile profile() {
        return SharedPref.with(app).getObject("profileData", Profile.class);
    }

    @Test
    public void loginWithGoodCredentialsOpensHomeRegistered() throws Exception {
        // The capital letters and trailing space in the email check that the app trims and
        // lowercases it before saving loginData. The password is saved exactly as typed.
        HomeActivity home = login("Anna@Example.org ", "trumpet1");
        assertNotNull(home);
        assertTrue(SharedPref.with(app).isRegister());
        assertEquals("11", profile().getUserData().user_id);
        JSONObject loginData = new JSONObject(SharedPref.with(app).getString("loginData", ""));
        assertEquals("anna@example.org", loginData.getString("email"));
        assertEquals("trumpet1", loginData.getString("password"));
        // The stub must also hold a session for user 11, which proves the login reached the server
        // and was not only stored locally.
        assertTrue(StubServer.loggedIn("11"));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.etEmail, "anna@example.org");
        // With the password still empty, the click must put an error on the password field. No
        // wait is used, so this check runs before any request.
        click(login, R.id.btnLogin);
        assertNotNull(((EditText) login.findViewById(R.id.etPassword)).getError());

        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The wrong password does go to the server, so the refusal toast arrives asynchronously
        // and the login screen must stay open.
        waitFor("the refusal", () -> "Incorrect email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves the app in trial mode, not registered.
        assertTrue(SharedPref.with(app).isTrial());
    }

    @Test
    public void silentReloginOnHomeAndSettingsRefreshesTheProfile() {
        login("anna@example.org", "trumpet1");
        // Changing user_type on the stub after login means only a fresh login call can bring admin
        // into the stored profile. Seeing it therefore proves that Home logged in again when
        // launched.
        StubServer.user("anna@example.org").addProperty("user_type", "admin");
        launch(HomeActivity.class);
        waitFor("Home's re-login", () -> "admin".equals(profile().getUserData().getUser_type()));

        // Flipping back to user gives Settings a value Home could not have stored, so each
        // screen's re-login is tested on its own.
        StubServer.user("anna@example.org").addProperty("user_type", "user");
        launch(SettingsActivity.class);
        waitFor("Settings' re-login", () -> "user".equals(profile().getUserData().getUser_type()));
    }

    @Test
    public void silentReloginOnNowPlayingRefreshesTheProfile() {
        login("anna@example.org", "trumpet1");
        StubServer.user("anna@example.org").addProperty("user_type", "admin");
        // A minimal podcast with one empty artist and a media URL under base_url is enough for
        // NowPlaying to start. The test only watches the re-login that screen performs.
        LandingData.PodcastsData podcast = new LandingData.PodcastsData();
        podcast.artists = new java.util.ArrayList<>();
        podcast.artists.add(new LandingData.artist());
        podcast.flac_url = app.getString(R.string.base_url) + "media/podcasts-1-flac.wav";
        launch(NowPlayingActivity.class, new Intent(app, NowPlayingActivity.class).putExtra("data", podcast));
        waitFor("NowPlaying's re-login", () -> "admin".equals(profile().getUserData().getUser_type()));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailThenSendsTheReset() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tvForgot);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        click(reset, R.id.btnSend);
        // The empty-email check must fire locally before any request, like the login form's.
        assertNotNull(((EditText) reset.findViewById(R.id.etEmail)).getError());

        type(reset, R.id.etEmail, "ben@example.org");
        click(reset, R.id.btnSend);
        waitFor("the reset dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.password_reset), shadowOf(dialog).getMessage().toString());
        // The stub records the reset request, which proves the dialog followed a real server call.
        assertTrue(StubServer.user("ben@example.org").get("reset_requested").getAsBoolean());
        clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button returns to LoginActivity with from set to home.
        assertEquals("home", next(LoginActivity.class).getIntent().getStringExtra("from"));
    }

    @Test
    public void forgotPasswordShowsTheServersMessageForAnUnknownEmail() {
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        type(reset, R.id.etEmail, "nobody@example.org");
        click(reset, R.id.btnSend);
        // The toast text comes from the stub's answer, so the app must show the server's message
        // for an unknown email.
        waitFor("the refusal", () -> "No account uses that email address.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verifyingWithTheSixDigitCode() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.etEmail, "ben@example.org");
        type(login, R.id.etPassword, "trumpet2");
        click(login, R.id.btnLogin);
        // This account is unverified, so the login finishes the login screen and leads to
        // VerifyActivity instead of Home.
        waitFor("the login answer", login::isFinishing);
        VerifyActivity verify = next(VerifyActivity.class);
        assertFalse(profile().getUserData().verified);

        // A four-digit code is refused at once with the invalid dialog and no wait, so the length
        // is checked locally. 000000 has six digits and reaches the server, which refuses it;
        // 482915 is accepted.
        type(verify, R.id.etCode, "4829");
        click(verify, R.id.tvVerify);
        assertEquals(app.getString(R.string.invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(verify, R.id.etCode, "000000");
        click(verify, R.id.tvVerify);
        waitFor("the refusal", () -> "Invalid verification code.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        type(verify, R.id.etCode, "482915");
        click(verify, R.id.tvVerify);
        // Verification updates the stored profile first, then closes the screen and opens Home.
        waitFor("the verified profile", () -> profile().getUserData().verified);
        waitFor("the way on", verify::isFinishing);
        next(HomeActivity.class);
        assertTrue(StubServer.user("ben@example.org").get("verified").getAsBoolean());
    }

    @Test
    public void logoutStopsPlaybackAndReturnsToMainAsAGuest() {
        login("anna@example.org", "trumpet1");
        // Playback is started and the services are run first, so the logout has a player to
        // release and a foreground service to stop.
        CurrentPlaying.getInstance(app);
        CurrentPlaying.initSimpleExoPlayer(app.getString(R.string.base_url) + "media/sermons-1-flac.wav",
                app.getString(R.string.base_url) + "media/sermons-1.png", "The Gospel Day", "John Miller");
        waitForPlayer();
        runServices();
        AccountSettingsActivity account = launch(AccountSettingsActivity.class);
        click(account, R.id.tvLogout);
        waitFor("the logout", account::isFinishing);
        Intent main = nextIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity must open with FLAG_ACTIVITY_CLEAR_TASK, so no signed-in screen stays on
        // the back stack.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(CurrentPlaying.simpleExoPlayer);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(SharedPref.with(app).isTrial());
        // Besides the local state, the stub's session for user 11 must be gone.
        assertFalse(StubServer.loggedIn("11"));
    }

    @Test
    public void aLogoutTheServerFailsKeepsTheUserSignedIn() {
        // A banned user gets the logged-out dialog on each screen that logs in again. With
        // apiLogout failing, the dialog's positive button must leave the user signed in on Home,
        // Now Playing and the account screen alike.
        StubServer.user("anna@example.org").addProperty("banned", true);
        HomeActivity home = login("anna@example.org", "trumpet1");
        StubServer.failCalls("apiLogout");
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("Home's error toast", () -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the last toast keeps the next waitFor from matching the toast just seen.
        ShadowToast.reset();
        RecyclerView featured = home.findViewById(R.id.featuredRecyclerView);
        // Featured rows load asynchronously, so the test waits for all seven before clicking the
        // first.
        waitFor("featured", () -> count(featured) == 7);
        clickRow(featured, 0);
        next(NowPlayingActivity.class);
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("Now Playing's error toast", () -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        AccountSettingsActivity account = launch(AccountSettingsActivity.class);
        click(account, R.id.tvLogout);
        waitFor("the account screen's error toast", () -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed logout keeps the account screen open and the user registered.
        assertFalse(account.isFinishing());
        assertTrue(SharedPref.with(app).isRegister());
    }

    @Test
    public void aBannedAccountGetsTheLoggedOutDialog() {
        StubServer.user("anna@example.org").addProperty("banned", true);
        login("anna@example.org", "trumpet1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.loggedout), shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so the user has to answer it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void accountShowsTheEmailAndChangingThePasswordKeepsReloginWorking() {
        login("anna@example.org", "trumpet1");
        launch(SettingsActivity.class).findViewById(R.id.accountSubscriptionLayout).performClick();
        AccountSettingsActivity account = next(AccountSettingsActivity.class);
        assertEquals("anna@example.org", ((TextView) account.findViewById(R.id.tvEmail)).getText().toString());
        // The view-subscription link is hidden for this account.
        assertEquals(View.GONE, account.findViewById(R.id.tv_viewsubscription).getVisibility());

        click(account, R.id.tvChangePasswd);
        ChangepwdActivity change = next(ChangepwdActivity.class);
        type(change, R.id.etOldPassword, "wrong");
        type(change, R.id.etNewPassword, "brass-band");
        click(change, R.id.btnChange);
        // The server refuses a wrong current password, and the screen stays open until the right
        // one is given.
        waitFor("the refusal", () -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.etOldPassword, "trumpet1");
        click(change, R.id.btnChange);
        waitFor("the change", change::isFinishing);
        // The stub now holds the new password.
        assertEquals("brass-band", StubServer.user("anna@example.org").get("password").getAsString());

        // These re-logins only refresh the profile if the app saved the new password for silent
        // login, which the two waits check.
        StubServer.user("anna@example.org").addProperty("user_type", "admin");
        launch(SettingsActivity.class);
        waitFor("the re-login with the new password", () -> "admin".equals(profile().getUserData().getUser_type()));
        StubServer.user("anna@example.org").addProperty("user_type", "user");
        launch(HomeActivity.class);
        waitFor("Home's re-login with the new password", () -> "user".equals(profile().getUserData().getUser_type()));
    }

    @Test
    public void homePromptsForACriticalUpdateWithTheFourReleaseNotes() {
        // Hyphens separate the release notes. The dialog must list each note on its own line with
        // a leading asterisk.
        StubServer.setAppVersion("2.2.0", "Live tab-Playlists-Search-Downloads");
        login("anna@example.org", "trumpet1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This version counts as critical, so the dialog carries the update_required title.
        assertEquals(app.getString(R.string.update_required), shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("*Live tab\n*Playlists\n*Search\n*Downloads"));
    }

    @Test
    public void homeOffersAnOptionalUpdateForANewPatchAgainAfterTwoDays() {
        StubServer.setAppVersion("2.1.1", "Fixes-Faster search-Smaller downloads-Notes");
        login("anna@example.org", "trumpet1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_update_avail), shadowOf(dialog).getTitle().toString());
        // Showing the optional prompt stores today's date, in dd-MM-yyyy form, under updateSeenOn.
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        assertEquals(day.format(new Date()), SharedPref.with(app).getString("updateSeenOn", ""));
        clickDialog(dialog, DialogInterface.BUTTON_NEGATIVE);

        StubServer.setAppVersion("2.1.2", "Fixes-Faster search-Smaller downloads-Notes");
        login("anna@example.org", "trumpet1");
        // On the same day a newer patch shows no new dialog, so the latest dialog is still the
        // dismissed one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Backdating updateSeenOn by three days, beyond the two-day pause, makes the next Home
        // launch offer the update again.
        SharedPref.with(app).save("updateSeenOn", day.format(new Date(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS)));
        launch(HomeActivity.class);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.app_update_avail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void checkUpdateShowsTheLatestVersionOrTheUpdate() {
        // Before any login no newer version is on record, so the screen reports the latest
        // version.
        assertEquals("You currently have the latest version of the app available.", text(launch(UpdateActivity.class), R.id.tvUpdate));
        login("anna@example.org", "trumpet1");
        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.llCheckUpdate);
        UpdateActivity update = next(UpdateActivity.class);
        assertEquals("You currently have the latest version of the app available.", ((TextView) update.findViewById(R.id.tvUpdate)).getText().toString());

        StubServer.setAppVersion("3.0.0", "One-Two-Three-Four");
        login("anna@example.org", "trumpet1");
        update = launch(UpdateActivity.class);
        assertEquals(app.getString(R.string.update_avail), ((TextView) update.findViewById(R.id.tvUpdate)).getText().toString());
        // With four notes on the server, the fourth note lands in tvInfo4.
        assertEquals("Four", ((TextView) update.findViewById(R.id.tvInfo4)).getText().toString());

        StubServer.setAppVersion("3.0.0", "Faster search-Fixes");
        login("anna@example.org", "trumpet1");
        update = launch(UpdateActivity.class);
        // With only two notes, Fixes lands in tvInfo2 and the unused tvInfo3 is left empty.
        assertEquals("Fixes", text(update, R.id.tvInfo2));
        assertEquals("", text(update, R.id.tvInfo3));
    }
}
