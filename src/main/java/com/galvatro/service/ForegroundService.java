/*
 * Keeps playback running as a foreground service with a media-style notification and a media
 * session whose title, artist and artwork come from the static CurrentPlaying state. Each start
 * command takes a partial wake lock once, restarts a repeating timer that posts the device id and
 * a timestamp to a REST endpoint, and loads the current artwork through Glide. Only the Glide
 * callbacks post the notification through startForeground and set the session metadata.
 * Notification buttons and matched session media buttons both end as broadcasts to Receiver.
 */
package com.galvatro.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galvatro.Receiver;
import com.galvatro.gospeltrumpetapp.MainActivity;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;
import retrofit.Retrofit;

import retrofit2.Response;

import timber.log.Timber;

public class ForegroundService extends Service {

    /**
     * Shared slot for the last loaded artwork. The Glide callbacks write it and createNotification
     * reads it, falling back to the launcher icon while it is null.
     */
    public static final Bitmap[] art = new Bitmap[1];
    /**
     * Set by createChannels on Android O and later; otherwise updateNotification and onTaskRemoved
     * fetch it lazily before use.
     */
    public static NotificationManager notificationManager;
    /**
     * Holds the last notification built by createNotification.
     */
    public static Notification notification;
    /**
     * Assigned in onCreate, so getInstance returns null until the service has been created once.
     */
    private static ForegroundService foregroundService;
    private PowerManager.WakeLock wakeLock;
    /**
     * sendMessage maps only REWIND, SKIP and TOGGLE_PAUSE to Receiver actions; the other action
     * strings take no branch there.
     */
    public static final String ACTION_PLAY = "com.galvatro.gospeltrumpetapp.play";
    public static final String ACTION_PAUSE = "com.galvatro.gospeltrumpetapp.pause";
    public static final String ACTION_REWIND = "com.galvatro.gospeltrumpetapp.rewind";
    public static final String ACTION_SKIP = "com.galvatro.gospeltrumpetapp.skip";
    public static final String ACTION_STOP = "com.galvatro.gospeltrumpetapp.stop";
    public static final String ACTION_TOGGLE_PAUSE = "com.galvatro.gospeltrumpetapp.togglepause";

    /**
     * One Timer serves the service's whole life; after the cancel in onDestroy it accepts no more
     * tasks, so a new service instance builds its own through this initializer.
     */
    private Timer pingTimer = new Timer();
    private TimerTask pingTimerTask;
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Starts at 1 and grows by one each time updateNotification reposts a playing notification.
     */
    private int notificationId = 1;
    /**
     * Bound to the main looper, so the delayed work in updateNotification runs on the main thread.
     */
    private Handler handler;


    public static final String MUSIC_PACKAGE_NAME = "com.galvatro.gospeltrumpetapp";


    public ForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static ForegroundService getInstance() {
        return foregroundService;
    }

    /**
     * Persists the flag under "isNotificationCreated"; onStartCommand calls this only when the
     * start intent carries that extra.
     */
    public void setNotificationCreated(boolean isCreated) {
        SharedPref.with(getApplicationContext()).save("isNotificationCreated", isCreated);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and media session are built here because onStartCommand runs after onCreate
        // and uses mMediaSessionCompat without a null check.
        foregroundService = this;

        handler = new Handler(Looper.getMainLooper());
        setupMediaSession();
        updateMediaSessionMetadata();
        mMediaSessionCompat.setActive(true);
    }

    private void pingFakeServer() {
        // Local time with milliseconds; the Z pattern adds a numeric zone offset such as +0000.
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).format(new Date());
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("createdAt", currentTime);

        // Runs on the Timer thread every 10 seconds. enqueue sends the request asynchronously; a
        // success flag is read and failures are only logged.
        Call<Response> call = RestClient.getFakeApi().pingFakeApi(params);
        call.enqueue(new retrofit.Callback<Response>() {

            @Override
            public void onResponse(retrofit.Response<Response> response, Retrofit retrofit)
            {
                try {

                    boolean pingResult = response.isSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                Timber.e(t);
            }

        });



    }


    private void setMetaData(Bitmap bitmap){
        Log.e("setMetaData", "setMetaData");
        String artist = "";
        // The subtitle uses the metadata string when it is not empty, and falls back to
        // CurrentPlaying.artist when it is empty. getMetadata() must not return null, since equals
        // is called on it.
        if (CurrentPlaying.getMetadata().equals(""))
        {
            artist = CurrentPlaying.artist;
        }else {
            artist = CurrentPlaying.getMetadata();
        }

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // The same bitmap is stored under the display-icon, album-art and art keys, and the stream
        // is described as track 1 of 1.
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,bitmap);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,bitmap);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,bitmap);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, CurrentPlaying.title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1L);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, CurrentPlaying.title);

        mMediaSessionCompat.setMetadata(metadataBuilder.build());
        // Both branches keep the session active; only the requested state differs.
        if (CurrentPlaying.getInstance(getApplicationContext()).isPlaying())
        {
            mMediaSessionCompat.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
        else {
            mMediaSessionCompat.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }


    private void setupMediaSession() {
        // Media buttons are routed to Receiver through an explicit broadcast PendingIntent. The
        // same PendingIntent is given to the constructor and again by setMediaButtonReceiver.
        ComponentName mediaReceiverComponentName = new ComponentName(getApplicationContext(), Receiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaReceiverComponentName);
        PendingIntent mediaButtonReceiverPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
        mMediaSessionCompat = new MediaSessionCompat(this, getResources().getString(R.string.app_name),
                mediaReceiverComponentName,
                mediaButtonReceiverPendingIntent);


        mMediaSessionCompat.setCallback(new MediaSessionCompat.Callback() {

            // Play and pause callbacks only log; media buttons are handled in onMediaButtonEvent.
            @Override
            public void onPlay() {
                Log.e("play", "play......");
            }

            @Override
            public void onPause() {
                Log.e("onPause", "onPause......");
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                Log.e("mediaButtonEvent", "mediaButtonEvent......");
                // Receiver decodes the button; its result tells the session whether the event was
                // consumed, and a consumed button's command is run as Receiver runs it.
                if (Receiver.handleIntent(ForegroundService.this, mediaButtonEvent)) {
                    sendMessage(Receiver.command);
                    return true;
                }
                return false;
            }


        });
        mMediaSessionCompat.setMediaButtonReceiver(mediaButtonReceiverPendingIntent);
    }

    public void updateMediaSessionMetadata() {
        // Metadata is set in setMetaData once the artwork has loaded.
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check on wakeLock keeps repeated start commands from creating a second lock.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null && wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // One lock per service, held until onDestroy. Without reference counting, a single
            // release frees it.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        // Every start command replaces the task on the same Timer. The first ping runs after 10 ms
        // and then every 10,000 ms.
        if (pingTimerTask != null)
            pingTimerTask.cancel();
        pingTimerTask = new TimerTask() {
            @Override
            public void run() {
                pingFakeServer();
            }
        };


        // Schedule the task
        //Every 10 seconds
        pingTimer.schedule(pingTimerTask, 10L, 10000L);

        // The flag is saved only when the start intent exists and explicitly carries the extra, so
        // a missing extra leaves the stored value unchanged.
        if (intent != null) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("isNotificationCreated")) {
                    setNotificationCreated(intent.getBooleanExtra("isNotificationCreated", false));
                }
            }
        }


        // Each start command marks the session active and then begins the artwork load, whose
        // callback makes the service foreground.
        mMediaSessionCompat.setActive(true);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        loadNotificationAfterImageLoad(false);

        return START_STICKY;
    }

    private void setMediaPlaybackState(int state) {
        // The playback state is not published to the media session.
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends its thread and any pending ping; the session and the wake lock
        // are released after it.
        pingTimer.cancel();
        mMediaSessionCompat.release();
        if (wakeLock != null)
            wakeLock.release();
    }


    /**
     * Builds the notification from the current CurrentPlaying state and art[0], stores it in the
     * static field and returns it. Callers pass it to startForeground.
     */
    public Notification createNotification() {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        // Tapping the notification launches MainActivity as the launcher would.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                , 0);
        // On Android O and later the "TRUM" channel is created before the builder uses that id;
        // creating an existing channel again is allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannels(this);

        }
        Intent playorpause_intent = new Intent(this, Receiver.class);
        playorpause_intent.setAction("playorpause");
        // All three button PendingIntents use request code 0, but their actions differ
        // ("playorpause", "next", "prev"), so the system keeps them as separate PendingIntents.
        PendingIntent playorpause_pending = PendingIntent.getBroadcast(this, 0, playorpause_intent, 0);
        int playButtonIcon = android.R.drawable.ic_media_play;
        // The play/pause button shows a pause icon while the player is playing and a play icon
        // otherwise.
        if ((CurrentPlaying.getInstance(getApplicationContext()).isPlaying()))
        {
            playButtonIcon = com.google.android.exoplayer2.R.drawable.exo_icon_pause;

        } else {
            playButtonIcon = com.google.android.exoplayer2.R.drawable.exo_icon_play;

        }
        NotificationCompat.Action playorpause_action = new NotificationCompat.Action.Builder(playButtonIcon, "Play/Pause", playorpause_pending).build();

        Intent next = new Intent(this, Receiver.class);
        next.setAction("next");

        Intent prev = new Intent(this, Receiver.class);
        prev.setAction("prev");

        PendingIntent forward_pending = PendingIntent.getBroadcast(this, 0, next, 0);
        NotificationCompat.Action forward_action = new NotificationCompat.Action.Builder(com.google.android.exoplayer2.R.drawable.exo_icon_next, "Forward", forward_pending).build();

        PendingIntent prev_pending = PendingIntent.getBroadcast(this, 0, prev, 0);
        NotificationCompat.Action prev_action = new NotificationCompat.Action.Builder(com.google.android.exoplayer2.R.drawable.exo_icon_previous, "Previous", prev_pending).build();

        String notificationSubTitle = "";
        if (CurrentPlaying.getMetadata().equals(""))
        {
            notificationSubTitle = CurrentPlaying.artist;
        }else {
            notificationSubTitle = CurrentPlaying.getMetadata();
        }

        NotificationCompat.Builder builder;
        Timber.e("IsPlaying: " + CurrentPlaying.getInstance(getApplicationContext()).isPlaying());
        // Actions are added as prev, play/pause, next, so setShowActionsInCompactView(0, 1, 2)
        // shows all three in the compact view in that order.
        builder = new NotificationCompat.Builder(this, "TRUM")
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(CurrentPlaying.title)
                .setContentText(notificationSubTitle)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setLargeIcon(art[0] != null ?
                        art[0] : defaultBitmap)
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(prev_action)
                .addAction(playorpause_action)
                .addAction(forward_action)
                .setAutoCancel(true)
                .setOngoing(false);
        Log.e("current index", "== " + CurrentPlaying.currentIndex);
        androidx.media.app.NotificationCompat.MediaStyle style;
        // Linking the session token lets the system media controls drive the same session whose
        // metadata setMetaData sets.
        style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mMediaSessionCompat.getSessionToken());

        builder.setStyle(style);
        notification = builder.build();
        return notification;
    }




    public void loadNotificationAfterImageLoad(boolean forceStart) {

        // The saved "current_image_url" wins when it is non-empty; otherwise CurrentPlaying.img is
        // loaded.
        String currentUrl = SharedPref.with(getApplicationContext()).getString("current_image_url", "");
        if (currentUrl != null && !currentUrl.isEmpty()) {
            Timber.e("Loading image from url");
        } else {
            Timber.e("Loading image from image view");
            currentUrl = CurrentPlaying.img;
        }


        // startForeground is only called from these callbacks. It runs either with the loaded
        // bitmap or with the launcher icon when the load fails or is cleared.
        Glide.with(this)
                .asBitmap()
                .load(currentUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        Timber.e("onResourceReady");
                        // art[0] is written before createNotification because that method reads
                        // its large icon from art[0].
                        art[0] = resource;

                        startForeground(notificationId, createNotification());
                        setMetaData(art[0]);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed load takes the same path as a cleared one, so the notification
                        // is still posted, with the launcher icon.
                        onLoadCleared(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        Timber.e("onLoadCleared");
                        art[0] = BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher);


                        startForeground(notificationId, createNotification());
                        setMetaData(art[0]);
                    }


                });


    }



    /**
     * Channel "TRUM" has low importance and no sound, so notification updates stay silent.
     */
    private void createChannels(Context context) {
        // create android channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String CHANNEL_ID = "TRUM";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    name, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setDescription(CHANNEL_ID);
            mChannel.setSound(null, null);

            notificationManager = ContextCompat.getSystemService(getApplicationContext(), NotificationManager.class);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public void updateNotification() {
        // Leaving foreground with false keeps the current notification on screen until the delayed
        // task replaces or removes it.
        stopForeground(false);
        if (notificationManager == null) {
            notificationManager = ContextCompat.getSystemService(getApplicationContext(), NotificationManager.class);
        }
        // After 200 ms on the main thread, a playing player is reposted under a new id, and the
        // notification under the old id is removed. A paused player has its notification removed
        // and posted again. Nothing happens while the player is null.
        handler.postDelayed(() -> {
            if (CurrentPlaying.simpleExoPlayer != null) {
                if (CurrentPlaying.simpleExoPlayer.isPlaying()) {
                    Timber.e("Starting foreground again...");
                    notificationManager.cancel(notificationId);
                    // For example, with id 1 the notification under 1 is cancelled, the id becomes
                    // 2, and the next image load calls startForeground(2, ...).
                    notificationId = notificationId + 1;
                    loadNotificationAfterImageLoad(false);

                } else {
                    Timber.e("Notifying again...");
                    // With true the paused notification is removed first; the image load then
                    // posts it again through startForeground.
                    stopForeground(true);
                    loadNotificationAfterImageLoad(true);

                }
                Timber.e("Updating notification...");
            }
        }, 200);
    }

    public void sendMessage(String action) {
        Log.e("action", "action== " + action);
        // action must not be null, since a switch on a null String throws; unmatched actions do
        // nothing.
        switch (action) {
            case ACTION_REWIND:
                setIntent("prev");
                break;
            case ACTION_SKIP:
                setIntent("next");
                break;
            case ACTION_TOGGLE_PAUSE:
                setIntent("playorpause");
                break;
        }

    }

    /**
     * Sends an explicit broadcast to Receiver using the same action names as the notification
     * buttons, so session media buttons and notification taps reach Receiver the same way.
     */
    private void setIntent(String name) {
        Intent intent = new Intent(this, Receiver.class);
        intent.setAction(name);
        sendBroadcast(intent);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The player is stopped before the service, and afterwards every notification the app has
        // posted is cancelled. The manager is fetched here because only createChannels on Android
        // O and later assigns it.
        if (CurrentPlaying.getInstance(getApplicationContext()) != null) {
            CurrentPlaying.stopSimpleExoPlayer();
        }
        stopSelf();
        if (notificationManager == null) {
            notificationManager = ContextCompat.getSystemService(getApplicationContext(), NotificationManager.class);
        }
        notificationManager.cancelAll();

    }
}
