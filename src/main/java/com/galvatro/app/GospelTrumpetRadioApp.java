/*
 * Application subclass that, at process start, stores itself as a static context, subscribes to
 * whole-process lifecycle events, plants a debug Timber tree and starts ExitService. Static fields
 * expose the application context, a settable current activity and a flag driven by process start
 * and stop events. onTerminate stops the shared player if it is still playing.
 */
package com.galvatro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galvatro.service.ExitService;
import com.galvatro.utils.CurrentPlaying;

import timber.log.Timber;

public class GospelTrumpetRadioApp extends Application implements LifecycleObserver {
    private String TAG = GospelTrumpetRadioApp.class.getSimpleName();
    /**
     * Set only through setCurrentActivity, and nothing here clears it, so it holds whichever
     * activity was stored last.
     */
    public static Activity currentActivity = null;
    private static Context appContext;
    /**
     * True after the process lifecycle reports ON_START and false after ON_STOP, so it mirrors
     * whether the process is currently started.
     */
    public static boolean wasInBackground = false;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        GospelTrumpetRadioApp.currentActivity = currentActivity;
    }
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // ProcessLifecycleOwner reports events for the whole app rather than for one activity, and
        // it is what drives the annotated callbacks below.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Planted before the first Timber call so that log line is not discarded for lack of a
        // tree.
        Timber.plant(new Timber.DebugTree());
        Timber.e("Starting service for exit");
        startService(new Intent(this, ExitService.class));
    }

    public static Context getAppContext() {
        return appContext;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Checks app is in foreground or not
        wasInBackground = true;
        Timber.e("App: ON_START");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // Checks app is in background or not.
        wasInBackground = false;
        Timber.e("App: ON_STOP");
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroyed(){
        Log.e(TAG, "onAppDestroyed() ");
        Timber.e("App: ON_DESTROY");
    }
    @Override
    public void onTerminate() {
        Log.e(TAG, "onTerminate() ");
        // Playback is stopped through the static stopSimpleExoPlayer call, and only when an
        // instance exists and reports that it is playing.
        CurrentPlaying currentPlaying = CurrentPlaying.getInstance(getApplicationContext());
        if((currentPlaying != null) && currentPlaying.isPlaying()) {
            Log.e(TAG, "onTerminate(): Currently it is playing.");
            CurrentPlaying.stopSimpleExoPlayer ();
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(TAG, "onTrimMemory() : "+level);
    }
}
