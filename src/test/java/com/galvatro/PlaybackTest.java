/*
 * Drives the app's playback screens end to end under Robolectric against StubServer, then checks
 * what each step left behind. Each test launches a screen, waits for its list to reach a known row
 * count, clicks a row, and reads three things: CurrentPlaying's static fields (currentIndex,
 * PlayingType, simpleExoPlayer), the now-playing views, and the media paths the stub recorded. The
 * private helpers only return once the lists hold their expected rows, so the clicks that follow
 * land on bound rows. ForegroundService is reached through getInstance(), and its notification,
 * media session and ping timer are inspected directly.
 */
package com.galvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvatro.fragement.LiveFragment;
import com.galvatro.fragement.RadioFragment;
import com.galvatro.gospeltrumpetapp.HomeActivity;
import com.galvatro.gospeltrumpetapp.MainActivity;
import com.galvatro.gospeltrumpetapp.NowPlayingActivity;
import com.galvatro.gospeltrumpetapp.PlaylistActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LandingData;
import com.galvatro.service.ForegroundService;
import com.galvatro.stub.StubServer;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackTest extends TestSupport {

    /**
     * Walks the activity's attached fragments and returns the recyclerView of the first instance
     * of the given class that already has a view. It returns null while the pager has not built
     * that page yet, so callers repeat the lookup inside their waitFor condition instead of
     * keeping an early result.
     */
    private static RecyclerView tab(HomeActivity home, Class<? extends Fragment> page) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    /**
     * Opens the album screen with a SingingsData that carries only id "1" as the "data" extra. It
     * returns once the track list shows three rows, which bounds currentIndex to 0..2 for the
     * tests that use it.
     */
    private PlaylistActivity openAlbum() {
        LandingData.SingingsData album = new LandingData.SingingsData();
        album.id = "1";
        PlaylistActivity playlist = launch(PlaylistActivity.class, new Intent(app, PlaylistActivity.class).putExtra("data", album));
        RecyclerView tracks = playlist.findViewById(R.id.recyclerView);
        waitFor("the album's tracks", () -> count(tracks) == 3);
        return playlist;
    }

    /**
     * Waits for the seven featured rows and clicks the given one. It then takes the
     * NowPlayingActivity that click started and returns only after waitForPlayer, so callers can
     * press controls at once.
     */
    private NowPlayingActivity playFeatured(HomeActivity home, int row) {
        RecyclerView featured = home.findViewById(R.id.featuredRecyclerView);
        waitFor("featured", () -> count(featured) == 7);
        clickRow(featured, row);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        waitForPlayer();
        return player;
    }

    @Test
    public void anAlbumTrackPlaysStepsWithNextAndPreviousAndAdvancesByItself() {
        PlaylistActivity playlist = openAlbum();
        clickRow(playlist.findViewById(R.id.recyclerView), 0);
        waitForPlayer();
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.playingContentLayout).getVisibility());
        assertEquals("Guide Me, O Thou Great Jehovah", text(playlist, R.id.tvTitle1));
        // The newest media path the stub served must be track 1's flac file, which proves that
        // clicking row 0 fetched the first track and not another row.
        assertTrue(StubServer.media().get(StubServer.media().size() - 1).endsWith("track-1-flac.wav"));

        click(playlist, R.id.playingContentLayout);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgNext).getVisibility());
        // On the first track, previous is disabled while next is visible. Next moves currentIndex
        // from 0 to 1 and updates the title; previous brings it back to 0.
        assertFalse(player.findViewById(R.id.imgPrev).isEnabled());
        click(player, R.id.imgNext);
        assertEquals(1, CurrentPlaying.currentIndex);
        assertEquals("The Old Rugged Cross", text(player, R.id.tvTitle));
        click(player, R.id.imgShare);
        // The share click starts a chooser, so the real send intent is read from its EXTRA_INTENT
        // extra.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen to \"The Old Rugged Cross\""));
        waitForPlayer();
        click(player, R.id.imgPrev);
        assertEquals(0, CurrentPlaying.currentIndex);
        assertEquals("Guide Me, O Thou Great Jehovah", text(player, R.id.tvTitle));

        // After the screen is left and reopened, playback advances by itself, 0 to 1 to 2. Since
        // the album has three tracks, the player screen finishes after the last one.
        leaveAndReturn(player);
        waitFor("the next track", () -> CurrentPlaying.currentIndex == 1);
        assertEquals("The Old Rugged Cross", text(player, R.id.tvTitle));
        waitFor("the last track", () -> CurrentPlaying.currentIndex == 2);
        waitFor("the end of the album", player::isFinishing);
    }

    @Test
    public void leavingNowPlayingAtOnceLoadsNoCoverIntoTheClosedScreen() {
        // There is no assertion: the test passes if closing the player straight after the click
        // and idling 500 ms raises nothing while the cover loads for a closed screen.
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView featured = home.findViewById(R.id.featuredRecyclerView);
        waitFor("featured", () -> count(featured) == 7);
        clickRow(featured, 0);
        close(next(NowPlayingActivity.class));
        idle(500);
    }

    @Test
    public void radioAndLiveTabsListTheirStreamsAndPlayThem() {
        HomeActivity home = launch(HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Page 1 is the radio tab. Its list is fetched again after the wait because the fragment's
        // view may not exist until the pager creates it.
        pager.setCurrentItem(1);
        waitFor("radio stations", () -> count(tab(home, RadioFragment.class)) == 2);
        RecyclerView radio = tab(home, RadioFragment.class);
        clickRow(radio, 0);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        waitForPlayer();
        // A radio stream sets PlayingType to "Online_Radio", hides the service-time label and
        // disables download.
        assertEquals("Online_Radio", CurrentPlaying.PlayingType);
        assertEquals(View.GONE, player.findViewById(R.id.tvServiceTime).getVisibility());
        assertFalse(player.findViewById(R.id.imgDownload).isEnabled());
        close(player);

        // Page 2 is the live tab. Unlike radio, a live stream shows the "Service Times" label, and
        // clicking it reveals the info panel with the schedule text.
        pager.setCurrentItem(2);
        waitFor("live streams", () -> count(tab(home, LiveFragment.class)) == 2);
        RecyclerView live = tab(home, LiveFragment.class);
        clickRow(live, 0);
        player = next(NowPlayingActivity.class);
        assertEquals("Service Times", text(player, R.id.tvServiceTime));
        click(player, R.id.tvServiceTime);
        assertEquals(View.VISIBLE, player.findViewById(R.id.info).getVisibility());
        assertEquals("Services: Sunday 10:30 AM and 7:00 PM", text(player, R.id.tvServiceTimeInfo));
    }

    @Test
    public void nowPlayingControlsAndTheHomeMiniBar() {
        HomeActivity home = launch(HomeActivity.class);
        NowPlayingActivity player = playFeatured(home, 0);
        runServices();
        // Play must be enabled before it is clicked. Each click flips getPlayWhenReady, first to
        // false, then back to true.
        assertTrue(player.findViewById(R.id.imgPlay).isEnabled());

        click(player, R.id.imgPlay);
        assertFalse(CurrentPlaying.simpleExoPlayer.getPlayWhenReady());
        click(player, R.id.imgPlay);
        assertTrue(CurrentPlaying.simpleExoPlayer.getPlayWhenReady());

        SeekBar seek = player.findViewById(R.id.seek);
        // The listener is called directly with fromUser true. Progress 2 becomes position 2000 ms
        // and the label "00:02", so the bar counts whole seconds.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
        assertEquals(2000, CurrentPlaying.simpleExoPlayer.getCurrentPosition());
        assertEquals("00:02", text(player, R.id.tvCurrentTime));
        // read before the player thread answers, while the player still shows the seek it was asked for
        player.findViewById(R.id.ivReplay30).performClick();
        // The expected value is the raw difference 2000 - 30000 = -28000, read straight after the
        // click. Forward 30 then adds 30000, bringing the position back to 2000.
        assertEquals(2000 - 30000, CurrentPlaying.simpleExoPlayer.getCurrentPosition());
        player.findViewById(R.id.ivForward30).performClick();
        assertEquals(2000, CurrentPlaying.simpleExoPlayer.getCurrentPosition());

        // For a featured sermon the label reads "Track Info". Its panel joins title, speaker, date
        // and place with newlines.
        assertEquals("Track Info", text(player, R.id.tvServiceTime));
        click(player, R.id.tvServiceTime);
        assertEquals(View.VISIBLE, player.findViewById(R.id.info).getVisibility());
        assertEquals("The Gospel Day\nJohn Miller\nSunday, June 14, 2026 AM\nWest Milton, Ohio", text(player, R.id.tvServiceTimeInfo));

        // The shared text names the title and speaker and comes wrapped in a chooser like the
        // album share; here the inner intent's action must be ACTION_SEND.
        click(player, R.id.imgShare);
        Intent send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen to \"The Gospel Day\" by John Miller on the Gospel Trumpet App"));

        // The home screen's mini bar shows the same item, and its imgPause toggles the same global
        // player that the now-playing screen controls.
        View bar = home.findViewById(R.id.playingContentLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("The Gospel Day", ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());
        waitForPlayer();
        click(home, R.id.imgPause);
        assertFalse(CurrentPlaying.simpleExoPlayer.getPlayWhenReady());
        click(home, R.id.imgPause);
        assertTrue(CurrentPlaying.simpleExoPlayer.getPlayWhenReady());
    }

    @Test
    public void theNotificationsActionsMediaButtonsAndSwipeAway() throws Exception {
        PlaylistActivity playlist = openAlbum();
        clickRow(playlist.findViewById(R.id.recyclerView), 0);
        waitForPlayer();
        runServices();
        // The last foreground notification carries the track title and three actions in the order
        // Previous, Play/Pause, Forward. Its content intent opens MainActivity.
        Notification notification = shadowOf(ForegroundService.getInstance()).getLastForegroundNotification();
        assertEquals("Guide Me, O Thou Great Jehovah", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Previous", notification.actions[0].title);
        assertEquals("Play/Pause", notification.actions[1].title);
        assertEquals("Forward", notification.actions[2].title);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each action is fired as its PendingIntent, and the effect on the player is awaited
        // rather than asserted right away.
        notification.actions[1].actionIntent.send();
        waitStill("the pause", () -> !CurrentPlaying.simpleExoPlayer.getPlayWhenReady());
        notification.actions[1].actionIntent.send();
        waitStill("the play", () -> CurrentPlaying.simpleExoPlayer.getPlayWhenReady());
        // After the pause/play round trip and a 500 ms idle, the manager holds exactly one
        // notification, so toggling replaces the notification instead of adding another.
        idle(500);
        assertEquals(1, shadowOf(ForegroundService.notificationManager).size());
        // Forward moves to index 1, and the album screen's mini bar title follows; Previous then
        // returns to index 0.
        notification.actions[2].actionIntent.send();
        waitStill("the next track", () -> CurrentPlaying.currentIndex == 1);
        waitStill("its title", () -> text(playlist, R.id.tvTitle1).equals("The Old Rugged Cross"));
        notification.actions[0].actionIntent.send();
        waitStill("the previous track", () -> CurrentPlaying.currentIndex == 0);
        waitForPlayer();

        // The session callback is reached by reflection: ForegroundService's private
        // mMediaSessionCompat field, then MediaSessionCompat's mImpl, then that object's
        // getCallback. If any of these names changes, this lookup throws and the test fails.
        Field field = ForegroundService.class.getDeclaredField("mMediaSessionCompat");
        field.setAccessible(true);
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object session = impl.get(field.get(ForegroundService.getInstance()));
        Method getCallback = session.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) getCallback.invoke(session);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // A play/pause key wrapped in a media-button intent must be reported as handled and must
        // pause playback. A next key then advances currentIndex to 1.
        assertTrue(callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key)));
        waitStill("the headset pause", () -> !CurrentPlaying.simpleExoPlayer.getPlayWhenReady());
        key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
        waitStill("the headset next", () -> CurrentPlaying.currentIndex == 1);

        // The service must have sent at least one ping, and the first one's deviceId must equal
        // the device's Settings.Secure ANDROID_ID.
        waitStill("the heartbeat ping", () -> !StubServer.pings().isEmpty());
        assertEquals(android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID),
                StubServer.pings().get(0).get("deviceId"));

        // Removing the task releases the player, leaving simpleExoPlayer null, and the service
        // stops itself.
        ForegroundService.getInstance().onTaskRemoved(new Intent());
        assertNull(CurrentPlaying.simpleExoPlayer);
        assertTrue(shadowOf(ForegroundService.getInstance()).isStoppedBySelf());
    }

    @Test
    public void aTrackWithoutArtworkGetsItsNotificationAndTheDestroyedServiceLetsGo() throws Exception {
        CurrentPlaying.getInstance(app);
        // Playback is started directly with an empty cover argument, so the notification is built
        // for an item with no artwork.
        CurrentPlaying.initSimpleExoPlayer(app.getString(R.string.base_url) + "media/sermons-1-flac.wav", "", "The Gospel Day", "John Miller");
        waitForPlayer();
        runServices();
        ForegroundService service = ForegroundService.getInstance();
        service.onStartCommand(new Intent(app, ForegroundService.class), 0, 2);
        // The latest wake lock and the private pingTimer are captured before onDestroy so both can
        // be checked afterwards.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Field timer = ForegroundService.class.getDeclaredField("pingTimer");
        timer.setAccessible(true);

        service.onDestroy();
        assertFalse(lock.isHeld());
        // java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
        // timer, so this assertion shows onDestroy cancelled pingTimer.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(service)).schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void wifiOnlyWithoutWifiPlaysNothingAndTheFormatSwitchPicksTheUrl() {
        // With the "wifi" preference true and a mobile network active, opening an item shows the
        // must-be-connected toast and creates no player. The replay and forward clicks must still
        // work with simpleExoPlayer null.
        SharedPref.with(app).save("wifi", true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView featured = home.findViewById(R.id.featuredRecyclerView);
        waitFor("featured", () -> count(featured) == 7);
        clickRow(featured, 0);
        NowPlayingActivity player = next(NowPlayingActivity.class);
        assertEquals(app.getString(R.string.must_be_connected_to_wifi), ShadowToast.getTextOfLatestToast());
        assertNull(CurrentPlaying.simpleExoPlayer);
        click(player, R.id.ivReplay30);
        click(player, R.id.ivForward30);
        close(player);

        // Once wifi is active and "data" is saved as true, the same featured item is fetched as
        // the ogg file and never as the flac one, so that preference picks the format.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        SharedPref.with(app).save("data", true);
        playFeatured(home, 0);
        List<String> media = StubServer.media();
        assertTrue(media.toString(), media.contains("media/sermons-1-ogg.wav"));
        assertFalse(media.contains("media/sermons-1-flac.wav"));
    }
}
