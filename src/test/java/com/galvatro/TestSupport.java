/*
 * Gives each test a fresh app: beforehand it starts StubServer on the port of base_url and clears
 * the playback, service and SharedPref statics and the download folder, and afterwards it tears
 * down every activity it launched. Screens are opened with launch, which records their
 * controllers, and next builds whichever screen the app asked for last. Server answers arrive on
 * other threads, so waitFor, waitStill and waitForPlayer pump the main looper against a real-time
 * deadline until a condition holds. The remaining helpers type, click, lay out list rows and post
 * to the server as another client would.
 */
package com.galvatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.app.GospelTrumpetRadioApp;
import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.LoginActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.service.ForegroundService;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonParser;
import com.galvatro.stub.StubServer;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against the stand-in backend in this JVM, with the app's shared playback state
 * and the download folder cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealtimeAudioTrack.class)
public abstract class TestSupport {
    /**
     * The app's download folder, emptied before and after each test so one test's downloads are
     * not seen by the next.
     */
    protected static final File DOWNLOADS = new File("/data/data/com.galvatro.gospeltrumpetapp/download/");
    protected Application app;
    /**
     * Controllers of every activity launch built, so stopActivities can end them and close can end
     * one early.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is taken from base_url so the app's requests reach StubServer.
        StubServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        // The running player is stopped before its singleton is cleared, so no earlier player
        // keeps playing out of reach.
        CurrentPlaying.stopSimpleExoPlayer();
        setStatic(CurrentPlaying.class, "singleton", null);
        setStatic(ForegroundService.class, "foregroundService", null);
        ForegroundService.notificationManager = null;
        ForegroundService.notification = null;
        GospelTrumpetRadioApp.setCurrentActivity(null);
        // These statics otherwise carry over between tests in the same JVM; lang gets the list the
        // language test expects to change and sortby null leaves the sort to be chosen again at
        // login.
        SharedPref.major = SharedPref.minor = SharedPref.critical = false;
        HomeActivity.dark = false;
        CurrentPlaying.PlayingType = "";
        CurrentPlaying.singingsData = null;
        CurrentPlaying.currentIndex = -1;
        SharedPref.lang = "1,9,10,2";
        SharedPref.sortby = null;
        deleteDownloads();
    }

    @After
    public void stopActivities() {
        for (ActivityController<?> controller : started) {
            try {
                // Lifecycle steps on an activity the app already destroyed throw; those are
                // skipped.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app itself
            }
        }
        CurrentPlaying.stopSimpleExoPlayer();
        deleteDownloads();
    }

    /**
     * Sets a static field through reflection, so a private field can be cleared too.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the services the app started, as the system would. */
    protected void runServices() {
        Intent intent;
        // Drains every service start the app asked for; only ForegroundService is run, created on
        // first use and reused afterwards.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ForegroundService.class.getName().equals(intent.getComponent().getClassName())) {
                if (ForegroundService.getInstance() == null) {
                    Robolectric.buildService(ForegroundService.class, intent).create();
                }
                // Clearing the notification first means the wait below sees the one this start
                // builds, not an earlier one.
                ForegroundService.notification = null;
                ForegroundService.getInstance().onStartCommand(intent, 0, 1);
                // waitStill leaves the clock where it is, so playback does not move while the
                // notification is built.
                waitStill("the playback notification", () -> ForegroundService.notification != null);
            }
        }
    }

    /** Logs in through the login screen and follows it to Home. */
    protected HomeActivity login(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        // The login screen finishing shows the server's answer arrived and the app moved on.
        waitFor("the login answer", login::isFinishing);
        return next(HomeActivity.class);
    }

    /** Pays for a plan with the billing switched on, in the test's own calls, then logs in. */
    protected HomeActivity subscribedLogin(String email, String password) throws Exception {
        // Billing accepts only for these posts and is turned back off before login, so the test
        // then starts with billing refusing, as after a plain login.
        StubServer.acceptPayments(true);
        String userId = StubServer.user(email).get("user_id").getAsString();
        // The card token from apiCreateCardToken is what apiCreateSubscription takes to create a
        // billed_yearly subscription.
        String token = JsonParser.parseString(post("apiCreateCardToken", "card_number=4242424242424242&expire_month=12&expire_year=30&cvc=123"))
                .getAsJsonObject().get("token").getAsString();
        post("apiCreateSubscription", "user_id=" + userId + "&token=" + token + "&subscription_type=billed_yearly");
        StubServer.acceptPayments(false);
        return login(email, password);
    }

    private static void deleteDownloads() {
        File[] files = DOWNLOADS.listFiles();
        // listFiles gives null when the folder does not exist, which counts as nothing to delete.
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    /** Runs the main looper, letting background answers arrive, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each round moves the test clock 50 ms before checking, so timed work in the app also
        // advances.
        waitLooping(what, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)), condition);
    }

    /** Waits until the progress dialog that the app showed last has closed. */
    protected static void waitForProgressToClose(String what) {
        // Checks the latest dialog Robolectric recorded, so one must have been shown before this
        // is called.
        waitFor(what + "'s progress to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Like waitFor, but without moving the clock: a prepared player stays where it is while the
     * app's immediate work and background answers arrive.
     */
    protected static void waitStill(String what, BooleanSupplier condition) {
        waitLooping(what, () -> shadowOf(Looper.getMainLooper()).idle(), condition);
    }

    /** Runs step, then checks the condition, every 20 ms of real time for up to 15 s. */
    private static void waitLooping(String what, Runnable step, BooleanSupplier condition) {
        // The deadline is in real time, not test time, because answers come from threads the
        // looper does not run; with a 20 ms sleep per round there are at most 750 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step.run();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Failing as an AssertionError names what was awaited in the test report.
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Moves the clock in small steps until the current player is ready to play. */
    protected static void waitForPlayer() {
        long end = System.currentTimeMillis() + 15000;
        // Waits until a player exists and reports STATE_READY, moving the clock 10 ms at a time
        // with short sleeps so loading threads can work.
        while (CurrentPlaying.simpleExoPlayer == null || CurrentPlaying.simpleExoPlayer.getPlaybackState() != Player.STATE_READY) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the player");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever becoming ready posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle(long millis) {
        // Rounds up to 50 ms steps: idle(120) runs at t = 0, 50 and 100, moving the clock 150 ms,
        // with 10 ms of real sleep per step.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; the controller is kept so the
        // activity is ended after the test.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Finishes and destroys an activity the test started. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                // Returning right after the removal stops the loop before the iterator is used
                // again on the changed list.
                started.remove(controller);
                return;
            }
        }
    }

    /** Leaves an activity the test started and comes back to it, as pressing Home and reopening would. */
    protected void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : started) {
            // Takes the matching activity through pause, stop, restart, start and resume, as the
            // system does when a user leaves and comes back.
            if (controller.get() == activity) controller.pause().stop().restart().start().resume();
        }
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        // A missing intent or a different screen fails with the intent that was found.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return launch(expected, intent);
    }

    protected Intent nextIntent() {
        // Each call takes the intent off Robolectric's list, so the next call gets the one after
        // it.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static int count(RecyclerView list) {
        // A list that is missing or has no adapter counts as empty, so polls made before data
        // arrives keep waiting.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, though not answers still on their way
        // from the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickDialog(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and taps its row at position. */
    protected static void clickRow(RecyclerView list, int position) {
        View row = row(list, position);
        // Unlike click, this does not idle the looper afterwards.
        row.performClick();
    }

    protected static View row(RecyclerView list, int position) {
        // Lays the list out at 1080 by 4000 pixels so rows are bound; a position that does not fit
        // in that height has no holder and fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    /** A call the test itself makes to the backend, as another client would. */
    protected String post(String call, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.base_url) + call).openConnection();
        // Writing a body with output enabled sends the request as a POST with the form as raw
        // UTF-8 bytes.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the answer throws for an error status, so a failing call fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
