/*
 * Drives the app's screens against StubServer to check subscribing, family plans, donations,
 * theme, language, sort and admin settings. Each test logs in or launches a screen through
 * TestSupport, follows the app to the next screen with next, and asserts on views, toasts,
 * dialogs, SharedPref values and the user record StubServer holds. StubServer.acceptPayments and
 * failCalls switch billing refusal and call failures on and off partway through a test, so a
 * single screen is tried under several server answers. The profile the app saved in SharedPref
 * shows whether a subscription took.
 */
package com.galvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvatro.fragement.WebFragment;
import com.galvatro.gospeltrumpetapp.AccountSettingsActivity;
import com.galvatro.gospeltrumpetapp.AdminActivity;
import com.galvatro.gospeltrumpetapp.AdvancedSettings;
import com.galvatro.gospeltrumpetapp.AllPreachingActivity;
import com.galvatro.gospeltrumpetapp.DonateActivity;
import com.galvatro.gospeltrumpetapp.EnterPaymentActivity;
import com.galvatro.gospeltrumpetapp.FamilyActivity;
import com.galvatro.gospeltrumpetapp.FamilyPaymentActivity;
import com.galvatro.gospeltrumpetapp.FamilySubscriptionActivity;
import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.LanguagesActivity;
import com.galvatro.gospeltrumpetapp.MenuActivity;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.gospeltrumpetapp.SettingsActivity;
import com.galvatro.gospeltrumpetapp.SubscriptionActivity;
import com.galvatro.gospeltrumpetapp.TermsActivity;
import com.galvatro.gospeltrumpetapp.ViewSubscription;
import com.galvatro.gospeltrumpetapp.WebActivity;
import com.galvatro.object.LandingData;
import com.galvatro.object.Profile;
import com.galvatro.stub.StubServer;
import com.galvatro.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionSettingsTest extends TestSupport {

    /**
     * Reads the profile the app saved under "profileData", so assertions see what the app stored
     * after each server answer.
     */
    private Profile profile() {
        return SharedPref.with(app).getObject("profileData", Profile.class);
    }

    /**
     * The URL a WebView was last told to load; tests compare it with string resources to tell
     * which page a screen opened.
     */
    private String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * click idles the main looper, so field errors are set before this returns, while a server
     * answer still needs a later waitFor.
     */
    private void fillCard(android.app.Activity pay, String number, String expiry, String cvc) {
        type(pay, R.id.etCardnumber, number);
        type(pay, R.id.etExpiration, expiry);
        type(pay, R.id.etCVV, cvc);
        click(pay, R.id.payTextView);
    }

    @Test
    public void subscribingChecksTheCardIsRefusedUnpaidAndOpensTheLibraryWhenPaid() {
        // A fresh login has no subscription, so SharedPref reports expired and Home shows the
        // subscribe block.
        HomeActivity home = login("anna@example.org", "trumpet1");
        assertTrue(SharedPref.with(app).isExpired());
        View subscribe = home.findViewById(R.id.llSubscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        TextView button = subscribe.findViewById(R.id.btnSubscribe);
        assertEquals("Subscribe", button.getText().toString());
        button.performClick();
        SubscriptionActivity plans = next(SubscriptionActivity.class);
        click(plans, R.id.tvMonthly);
        EnterPaymentActivity pay = next(EnterPaymentActivity.class);
        assertEquals(" $10/month plan.", text(pay, R.id.tvPlan));

        // Empty number and CVC plus a two-digit expiry must each put an error on its own field.
        fillCard(pay, "", "12", "");
        assertNotNull(((EditText) pay.findViewById(R.id.etCardnumber)).getError());
        assertNotNull(((EditText) pay.findViewById(R.id.etExpiration)).getError());
        assertNotNull(((EditText) pay.findViewById(R.id.etCVV)).getError());

        fillCard(pay, "4242424242424242", "1230", "123");
        // The fields reformat what was typed: the number is grouped in fours and "1230" becomes
        // "12/30".
        assertEquals("4242 4242 4242 4242", text(pay, R.id.etCardnumber));
        assertEquals("12/30", text(pay, R.id.etExpiration));
        // Billing has not been switched to accept, so the server refuses and subscription_id stays
        // empty.
        waitFor("the refusal", () -> "Payment declined: no payment was taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", profile().getUserData().subscription_id);

        // From here billing accepts, so the same filled form goes through.
        StubServer.acceptPayments(true);
        click(pay, R.id.payTextView);
        waitFor("the thank-you", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.thank_you_for_payment), shadowOf(thanks).getMessage().toString());
        // The saved id starting "sub_" together with isExpired turning false shows the profile was
        // refreshed after payment.
        assertTrue(profile().getUserData().subscription_id.startsWith("sub_"));
        assertFalse(SharedPref.with(app).isExpired());
        // The positive button leads to a new Home that hides the subscribe block and loads the
        // preaching list.
        clickDialog(thanks, DialogInterface.BUTTON_POSITIVE);
        HomeActivity subscribed = next(HomeActivity.class);
        assertEquals(View.GONE, subscribed.findViewById(R.id.llSubscribe).getVisibility());
        waitFor("the preaching row", () -> count(subscribed.findViewById(R.id.preachingRecyclerView)) == 7);
    }

    @Test
    public void theCardPaymentScreenCompletesThePlanSentenceAndOpensTheTerms() {
        login("anna@example.org", "trumpet1");
        SubscriptionActivity plans = launch(SubscriptionActivity.class);
        click(plans, R.id.tvYearly);
        EnterPaymentActivity pay = next(EnterPaymentActivity.class);
        // The selected-plan label and the plan text are separate views that must read as one
        // sentence when joined.
        assertEquals("You have selected the $99/year plan.", text(pay, R.id.tvSelectedPlan) + text(pay, R.id.tvPlan));
        click(pay, R.id.termsTextView);
        assertEquals(app.getString(R.string.terms_page), lastUrl(next(TermsActivity.class).findViewById(R.id.webView)));
    }

    @Test
    public void aSubscriptionPastItsEndDateShowsTheSubscribeBlockAgain() throws Exception {
        // subscribedLogin pays through direct posts before logging in, so this Home already sees
        // an active subscription.
        HomeActivity running = subscribedLogin("anna@example.org", "trumpet1");
        assertEquals(View.GONE, running.findViewById(R.id.llSubscribe).getVisibility());
        // Moving the stored end date to yesterday on the server and logging in again makes the app
        // read the new date.
        StubServer.user("anna@example.org").addProperty("subscription_date_to", java.time.LocalDate.now().minusDays(1).toString());
        HomeActivity ended = login("anna@example.org", "trumpet1");
        assertTrue(SharedPref.with(app).isExpired());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.llSubscribe).getVisibility());
        // An expired account loses the preaching section as well as getting the subscribe block
        // back.
        assertEquals(View.GONE, ended.findViewById(R.id.llPreaching).getVisibility());
    }

    @Test
    public void familyPlansPayOnlyWhenBillingAcceptsAndShowTheTerms() {
        login("anna@example.org", "trumpet1");
        SubscriptionActivity plans = launch(SubscriptionActivity.class);
        click(plans, R.id.tvFamily);
        FamilySubscriptionActivity family = next(FamilySubscriptionActivity.class);
        click(family, R.id.llSpouseMonthly);
        click(family, R.id.continueTextView);
        FamilyPaymentActivity pay = next(FamilyPaymentActivity.class);
        // The chosen family plan travels as the "plan" extra, and this screen hides the
        // selected-plan label.
        assertEquals("spouse_monthly", pay.getIntent().getStringExtra("plan"));
        assertEquals(View.GONE, pay.findViewById(R.id.tvSelectedPlan).getVisibility());
        click(pay, R.id.termsTextView);
        assertEquals(app.getString(R.string.terms_page), lastUrl(next(TermsActivity.class).findViewById(R.id.webView)));

        fillCard(pay, "4242424242424242", "1230", "123");
        waitFor("the refusal", () -> "Payment declined: no payment was taken.".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.acceptPayments(true);
        // Billing now accepts but both the subscription and donation calls fail, so each path must
        // show the error toast and save nothing.
        StubServer.failCalls("apiCreateSubscription", "apiUserDonate");
        click(pay, R.id.payTextView);
        waitFor("the subscription's error", () -> "Error occurred!".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps the donation's wait from matching the subscription's earlier
        // error toast.
        ShadowToast.reset();
        // An "amount" extra makes the same screen take a donation of that sum instead of a plan.
        FamilyPaymentActivity donation = launch(FamilyPaymentActivity.class, new Intent(app, FamilyPaymentActivity.class).putExtra("amount", "25"));
        fillCard(donation, "4242424242424242", "1230", "123");
        waitFor("the donation's error", () -> "Error occurred!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed donation leaves its screen open for another try.
        assertFalse(donation.isFinishing());
        assertEquals("", profile().getUserData().subscription_id);
        // failCalls with no names clears the failures, so the retry on the plan screen succeeds.
        StubServer.failCalls();
        click(pay, R.id.payTextView);
        waitFor("the family subscription", () -> profile().getUserData().subscription_id.startsWith("sub_"));
        Intent home = nextIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Success goes Home with CLEAR_TOP, and the id the app saved must match the one the server
        // recorded.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(profile().getUserData().subscription_id, StubServer.user("anna@example.org").get("subscription_id").getAsString());
    }

    @Test
    public void donatingFromSettings() {
        login("anna@example.org", "trumpet1");
        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.llDonate);
        DonateActivity donate = next(DonateActivity.class);
        click(donate, R.id.btnDonate);
        // An empty amount sets an error on the field and does not move on.
        assertNotNull(((EditText) donate.findViewById(R.id.etAmount)).getError());
        type(donate, R.id.etAmount, "25");
        click(donate, R.id.btnDonate);
        EnterPaymentActivity pay = next(EnterPaymentActivity.class);
        // Given an amount, the shared payment screen relabels its button "Donate" and shows the
        // amount in the label.
        assertEquals("Donate", text(pay, R.id.payTextView));
        assertEquals(app.getString(R.string.donating) + " $25", text(pay, R.id.tvSelectedPlan));

        fillCard(pay, "4242424242424242", "1230", "123");
        waitFor("the refusal", () -> "Payment declined: no payment was taken.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused charge keeps the screen open.
        assertFalse(pay.isFinishing());
        StubServer.acceptPayments(true);
        StubServer.failCalls("apiUserDonate");
        click(pay, R.id.payTextView);
        // This screen's failure text, "An Error occurred!", differs from the family payment
        // screen's.
        waitFor("the error", () -> "An Error occurred!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        StubServer.failCalls();
        click(pay, R.id.payTextView);
        waitFor("the thanks", () -> "Thank you for your donation of $25.".equals(ShadowToast.getTextOfLatestToast()));
        // Only a donation the server accepted finishes the screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void guestsAreSentToLoginBeforeDonating() {
        // No login has happened, so donating must send the app to its login screen.
        DonateActivity donate = launch(DonateActivity.class);
        type(donate, R.id.etAmount, "25");
        click(donate, R.id.btnDonate);
        assertEquals("com.galvatro.gospeltrumpetapp.LoginActivity", nextIntent().getComponent().getClassName());
    }

    @Test
    public void subscribersSeeTheirSubscriptionAndFamilyPages() throws Exception {
        // The account screen shows the view-subscription entry only for a subscriber.
        subscribedLogin("anna@example.org", "trumpet1");
        AccountSettingsActivity account = launch(AccountSettingsActivity.class);
        assertEquals(View.VISIBLE, account.findViewById(R.id.tv_viewsubscription).getVisibility());
        click(account, R.id.tv_viewsubscription);
        // Each page's WebView loads its resource URL with the same "11" suffix, and the server's
        // subscription page for that id includes the id subscribedLogin created.
        assertEquals(app.getString(R.string.viewsubscription) + "11", lastUrl(next(ViewSubscription.class).findViewById(R.id.viewSub)));
        click(account, R.id.tvFamilyPlan);
        assertEquals(app.getString(R.string.family_plan) + "11", lastUrl(next(FamilyActivity.class).findViewById(R.id.llfamily)));
        assertTrue(post("pages/subscription", "user_id=11").contains(StubServer.user("anna@example.org").get("subscription_id").getAsString()));
    }

    @Test
    public void theDarkThemeSwitchRestartsScreensInTheOtherTheme() {
        SettingsActivity settings = launch(SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.swTheme)).setChecked(true);
        assertTrue(SharedPref.with(app).getBoolean("dark", false));
        assertTrue(settings.isFinishing());
        SettingsActivity dark = next(SettingsActivity.class);
        TypedValue name = new TypedValue();
        dark.getTheme().resolveAttribute(R.attr.themename, name, true);
        assertEquals("DarkTheme", name.string.toString());

        // MenuActivity holds the same switch, and turning it off saves false and restarts into
        // MainTheme.
        MenuActivity menu = launch(MenuActivity.class);
        ((Switch) menu.findViewById(R.id.swTheme)).setChecked(false);
        assertFalse(SharedPref.with(app).getBoolean("dark", true));
        assertTrue(menu.isFinishing());
        next(MenuActivity.class).getTheme().resolveAttribute(R.attr.themename, name, true);
        assertEquals("MainTheme", name.string.toString());
    }

    @Test
    public void theLanguageChoiceChangesWhatContentCallsSend() {
        SettingsActivity settings = launch(SettingsActivity.class);
        Spinner languages = settings.findViewById(R.id.spLang);
        // Position 2 in the spinner is stored as "Spanish"; the idle lets the selection listener
        // run before the check.
        languages.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Spanish", SharedPref.with(app).getString("langSelected", ""));
        click(settings, R.id.closeImageView);
        HomeActivity home = next(HomeActivity.class);
        // Closing settings rebuilds the language list from the "1,9,10,2" startBackend set to
        // "2,0,0,0", and Home's featured content then holds one item.
        assertEquals("2,0,0,0", SharedPref.lang);
        RecyclerView featured = home.findViewById(R.id.featuredRecyclerView);
        waitFor("the Spanish featured item", () -> count(featured) == 1);

        LanguagesActivity list = launch(LanguagesActivity.class);
        // The languages screen offers three choices in its spinner.
        assertEquals(3, ((Spinner) list.findViewById(R.id.spLang)).getAdapter().getCount());
    }

    @Test
    public void wifiAndFormatSwitchesAreSaved() {
        SettingsActivity settings = launch(SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.swWifi)).setChecked(true);
        ((Switch) settings.findViewById(R.id.swData)).setChecked(true);
        assertTrue(SharedPref.with(app).getBoolean("wifi", false));
        assertTrue(SharedPref.with(app).getBoolean("data", false));
    }

    @Test
    public void advancedSettingsForAnAdminChangeLayoutRowsAndSort() throws Exception {
        // Giving the stored user the admin type before login makes the advanced settings entry
        // visible.
        StubServer.user("carl@example.org").addProperty("user_type", "admin");
        subscribedLogin("carl@example.org", "trumpet3");
        SettingsActivity settings = launch(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.advancedSettings).getVisibility());
        click(settings, R.id.advancedSettings);
        AdvancedSettings advanced = next(AdvancedSettings.class);
        ((Switch) advanced.findViewById(R.id.nowPlaying)).setChecked(true);
        ((Switch) advanced.findViewById(R.id.podcast)).setChecked(true);
        ((Switch) advanced.findViewById(R.id.sort)).setChecked(true);
        ((Switch) advanced.findViewById(R.id.sort)).setChecked(false);
        click(advanced, R.id.closeImageView);
        click(next(SettingsActivity.class), R.id.closeImageView);
        HomeActivity home = next(HomeActivity.class);
        assertEquals("1", SharedPref.sortby);
        // With these switches set, Home hides the podcasts section and keeps the preaching
        // section.
        assertEquals(View.GONE, home.findViewById(R.id.llPodcasts).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPreaching).getVisibility());

        // A podcast with one empty artist and a flac_url under base_url is all the player screen
        // is given here.
        LandingData.PodcastsData podcast = new LandingData.PodcastsData();
        podcast.artists = new java.util.ArrayList<>();
        podcast.artists.add(new LandingData.artist());
        podcast.flac_url = app.getString(R.string.base_url) + "media/podcasts-1-flac.wav";
        NowPlayingActivity player = launch(NowPlayingActivity.class, new Intent(app, NowPlayingActivity.class).putExtra("data", podcast));
        // The player screen sets its static nowplaying flag and hides the service time.
        assertTrue(NowPlayingActivity.nowplaying);
        assertEquals(View.GONE, player.findViewById(R.id.tvServiceTime).getVisibility());
    }

    @Test
    public void theSortSwitchShowsNewestFirstAsHomeSortsOnAFreshInstall() {
        login("anna@example.org", "trumpet1");
        // A fresh install sorts newest first, sortby "2", and the sort switch starts on.
        assertEquals("2", SharedPref.sortby);
        assertTrue(((Switch) launch(AdvancedSettings.class).findViewById(R.id.sort)).isChecked());
    }

    @Test
    public void sortOldestFirstReordersTheSermons() throws Exception {
        // Saving "sort" as false before login makes the app use sortby "1".
        SharedPref.with(app).save("sort", false);
        subscribedLogin("anna@example.org", "trumpet1");
        assertEquals("1", SharedPref.sortby);
        AllPreachingActivity all = launch(AllPreachingActivity.class);
        RecyclerView sermons = all.findViewById(R.id.recyclerView);
        waitFor("the first page", () -> count(sermons) == 5);
        // With five rows on the first page, the second row must hold this title.
        assertEquals("Faith That Overcomes", ((TextView) row(sermons, 1).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void adminHelpAboutMenuAndTheWebTab() {
        StubServer.user("carl@example.org").addProperty("user_type", "admin");
        HomeActivity home = login("carl@example.org", "trumpet3");
        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.admin);
        // Each settings entry opens its page: the admin page in a WebView, help as a mailto intent
        // and about in WebActivity.
        assertEquals(app.getString(R.string.admin_page), lastUrl(next(AdminActivity.class).findViewById(R.id.adminPanel)));
        click(settings, R.id.getHelp);
        assertEquals("mailto", nextIntent().getData().getScheme());
        click(settings, R.id.llAbout);
        assertEquals(app.getString(R.string.about_page), lastUrl(next(WebActivity.class).findViewById(R.id.webView)));

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor("the web tab", () -> webTab(home) != null);
        assertEquals(app.getString(R.string.website), lastUrl(webTab(home)));

        MenuActivity menu = launch(MenuActivity.class);
        // Every menu entry, admin included, is visible to this admin account.
        for (int id : new int[]{R.id.admin, R.id.accountSubscriptionLayout, R.id.appSettings, R.id.llDonate, R.id.llAbout, R.id.getHelp}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals("Gospel Trumpet App v" + SharedPref.versionName, text(menu, R.id.tvVersion));
        click(menu, R.id.getHelp);
        // Help from the menu opens a web link, unlike the mailto sent from settings.
        assertEquals("t.me", nextIntent().getData().getHost());
    }

    /**
     * Returns the WebView of the first WebFragment that has a view, or null while the pager has
     * not created that page.
     */
    private static WebView webTab(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment && fragment.getView() != null) return fragment.getView().findViewById(R.id.webView);
        }
        return null;
    }
}
