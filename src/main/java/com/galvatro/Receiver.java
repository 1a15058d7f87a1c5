/*
 * Routes playback broadcasts. Hardware media-button intents become a command string that is
 * forwarded to the ForegroundService singleton. The custom actions "prev" and "next" step through
 * the album held in CurrentPlaying: they shift currentIndex, pick the ogg or flac url from the
 * "data" preference, broadcast TITLE_CHANGED, restart the player and start the foreground service.
 * "playorpause" toggles the shared player and broadcasts MP.PAUSE or MP.START. Click timing and
 * the last command are static, so every receiver instance shares them.
 */
package com.galvatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.galvatro.object.LandingData;
import com.galvatro.service.ForegroundService;
import com.galvatro.utils.Constants;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;

public class Receiver extends BroadcastReceiver {
    private Context context;
    /**
     * Counts headset-hook and play/pause presses that arrive within DOUBLE_CLICK ms of the
     * previous one. It is static so it survives across receiver instances, and it wraps back to 0
     * on the third press.
     */
    private static int mClickCounter = 0;
    private static long mLastClickTime = 0;
    /**
     * Last command chosen by handleIntent, or null for an unmapped key. onReceive reads it only
     * after handleIntent has returned true.
     */
    public static String command;
    /**
     * Click window in milliseconds, compared against KeyEvent event times.
     */
    private static final int DOUBLE_CLICK = 400;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.e("receiver", "broadcast");
        // A true result guarantees command is non-null here. Media-button intents then fall into
        // the first branch below, where neither "prev" nor "next" matches, so nothing else runs
        // for them.
        if (handleIntent(context, intent)){
            ForegroundService.getInstance().sendMessage(command);
        }

        // A null action, or any action other than exactly "playorpause", goes to the prev/next
        // checks. Only "playorpause" reaches the toggle branch.
        if (intent.getAction() == null || !intent.getAction().equals("playorpause")) {
            if (intent.getAction() != null && intent.getAction().equals("prev")) {
                if (CurrentPlaying.PlayingType.equals(Constants.Strings.Singing_album.toString())) {
                    // Needs more than one track and an index above 0, so the decrement never goes
                    // negative. For example, index 2 of 5 becomes 1. At index 0 nothing happens
                    // and there is no wrap to the last track.
                    if (CurrentPlaying.singingsData.tracks != null && CurrentPlaying.singingsData.tracks.size() > 1
                            && CurrentPlaying.currentIndex != 0) {

                        Intent local = new Intent();

                        LandingData.SingingsData singingsData = CurrentPlaying.singingsData;
                        CurrentPlaying.currentIndex--;

                        String title = singingsData.tracks.get(CurrentPlaying.currentIndex).track_title;
                        // Artist text always comes from the first artist, so artists must be
                        // non-empty.
                        String detail = singingsData.artists.get(0).name;
                        // A true "data" preference selects the ogg url. False or unset selects
                        // flac.
                        boolean pref = SharedPref.with(context).getBoolean("data", false);
                        String url = pref ? singingsData.tracks.get(CurrentPlaying.currentIndex).ogg_url
                                : singingsData.tracks.get(CurrentPlaying.currentIndex).flac_url;

                        local.setAction("TITLE_CHANGED");
                        local.putExtra("title", CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                        context.sendBroadcast(local);

                        // The old player is stopped before a new one is created for the chosen
                        // url.
                        CurrentPlaying.stopSimpleExoPlayer();
                        CurrentPlaying.initSimpleExoPlayer(url, "", title, detail);
                        // ContextCompat picks startForegroundService or startService depending on
                        // the API level.
                        ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals("next")) {
                if (CurrentPlaying.PlayingType.equals(Constants.Strings.Singing_album.toString())) {
                    // size > index + 1 keeps the increment in range. With 5 tracks, index 3 moves
                    // to 4, while at index 4 nothing happens.
                    if (CurrentPlaying.singingsData.tracks != null && CurrentPlaying.singingsData.tracks.size() > 1
                            && CurrentPlaying.singingsData.tracks.size() > CurrentPlaying.currentIndex + 1) {


                        Intent local = new Intent();

                        LandingData.SingingsData singingsData = CurrentPlaying.singingsData;

                        Log.e("receiver next", "index =" + CurrentPlaying.currentIndex);
                        CurrentPlaying.currentIndex++;


                        String title = singingsData.tracks.get(CurrentPlaying.currentIndex).track_title;
                        String detail = singingsData.artists.get(0).name;
                        boolean pref = SharedPref.with(context).getBoolean("data", false);
                        String url = pref ? singingsData.tracks.get(CurrentPlaying.currentIndex).ogg_url
                                : singingsData.tracks.get(CurrentPlaying.currentIndex).flac_url;

                        local.setAction("TITLE_CHANGED");
                        local.putExtra("title", CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                        context.sendBroadcast(local);

                        CurrentPlaying.stopSimpleExoPlayer();
                        CurrentPlaying.initSimpleExoPlayer(url, "", title, detail);
                        ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
                    }
                }
            }
        } else {
            // With no player created yet, the toggle is ignored.
            if (CurrentPlaying.simpleExoPlayer != null) {
                if (CurrentPlaying.getInstance(context).isPlaying()) {
                    CurrentPlaying.getInstance(context).pause();

                    Intent local = new Intent();
                    local.setAction("MP.PAUSE");
                    context.sendBroadcast(local);

                } else {
                    CurrentPlaying.getInstance(context).play();

                    Intent local = new Intent();
                    local.setAction("MP.START");
                    context.sendBroadcast(local);

                    // The service is started only when resuming, not when pausing.
                    ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));

                }
            }

        }
    }

    /**
     * Maps a media-button intent to a ForegroundService action in command. Returns true only for
     * the first key-down of a press, so each physical press forwards one command.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            return false;
        }
        // An intent without a KeyEvent extra is rejected.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }
        int keycode = event.getKeyCode();
        int action2 = event.getAction();
        long eventtime = event.getEventTime();
        // command is written for key-up events too. Only the checks below decide whether it is
        // forwarded.
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = ForegroundService.ACTION_STOP;
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = ForegroundService.ACTION_TOGGLE_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = ForegroundService.ACTION_SKIP;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = ForegroundService.ACTION_REWIND;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = ForegroundService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = ForegroundService.ACTION_PAUSE;
                break;
            default:
                command = null;
                break;
        }
        if (command != null) {
            // ACTION_UP and held-key repeat events fall through and return false.
            if (action2 == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    // Only consider the first event in a sequence, not the repeat events
                    if (keycode == KeyEvent.KEYCODE_HEADSETHOOK ||
                            keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // A gap of DOUBLE_CLICK ms or more restarts the count. Presses at 1000,
                        // 1200 and 1350 give 1, 2, then 3 which resets to 0. A press at 2000 is
                        // 650 ms later, so the count resets and becomes 1.
                        if (eventtime - mLastClickTime >= DOUBLE_CLICK) {
                            mClickCounter = 0;
                        }

                        mClickCounter++;
                        if (mClickCounter >= 3) {
                            mClickCounter = 0;
                        }
                        mLastClickTime = eventtime;
                    }
                    return true;
                }
            }
        }

        return false;

    }
}
