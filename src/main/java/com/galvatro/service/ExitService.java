/*
 * Stops playback when the app goes away. When the app's task is removed, or when the system
 * restarts this sticky service with a null intent, it stops the shared CurrentPlaying player if
 * that player is playing. A task removal also ends the service.
 */
package com.galvatro.service;

import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.LifecycleService;

import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ExitService extends LifecycleService {

    public static final String TAG = "ExitService";
    private Timer notificationTimer = new Timer();
    private TimerTask notificationTimerTask;

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        Timber.e("Service started");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        Timber.e("onStartCommand() ");
        // START_STICKY makes the system recreate a killed service and call this with a null
        // intent, so a null intent is taken to mean the app's process went away.
        if (intent == null){
            stopPlayer();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationTimer.cancel();
        Timber.e("onDestroy() ");
        try {
            String currentlyPlaying = SharedPref.with(getApplicationContext()).getString("current_live_url", "");
        } catch (Exception e) {
            Timber.e(e);

        }

    }

    private void stopPlayer(){

        Timber.e("onTaskRemoved() ");
        // The player is stopped only when an instance exists and reports that it is playing;
        // otherwise nothing happens.
        final CurrentPlaying musicPlayer = CurrentPlaying.getInstance(
                getApplicationContext());
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                Timber.e("onTaskRemoved(): Currently it is playing.");
                CurrentPlaying.stopSimpleExoPlayer();
            }
        }
    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopPlayer();
        // The player is stopped before the service, so audio does not outlive the removed task.
        stopSelf();
    }

}
