/*
 * Keeps one process-wide audio player and the details of what it is playing, mostly in static
 * fields shared by every caller. getInstance must run with a Context before any player method,
 * because only the constructor fills the static context and sharedPref that initSimpleExoPlayer
 * and its callbacks use. initSimpleExoPlayer releases any previous player, then builds and
 * prepares a new one for a URL and records img, title and artist. It also installs listeners that
 * save stream titles to SharedPref and broadcast MP.START, MP.PAUSE, MP.END and TIME_CHANGED
 * intents while starting ForegroundService. play and pause then toggle the player and refresh the
 * service's notification and media session after a 200 ms delay.
 */
package com.galvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galvatro.app.GospelTrumpetRadioApp;
import com.galvatro.object.LandingData;
import com.galvatro.object.LiveData;
import com.galvatro.object.PlayListsContent;
import com.galvatro.service.ForegroundService;
import com.galvatro.viewmodels.GospelModel;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import timber.log.Timber;

public class CurrentPlaying {
    /**
     * Created lazily by getInstance and kept for the life of the process, holding the Context it
     * was first built with.
     */
    private static CurrentPlaying singleton = null;
    private static String TAG = "CurrentPlaying";
    /**
     * Static, but assigned in the instance constructor, so every new CurrentPlaying overwrites the
     * context seen by all static methods.
     */
    public static Context context;
    /**
     * Checked by playOrPause before it toggles; playback itself runs through simpleExoPlayer.
     */
    public static SimpleExoPlayer player;
    /**
     * The active player. initSimpleExoPlayer replaces it on every call and stopSimpleExoPlayer
     * sets it to null, so null means nothing is loaded.
     */
    public static SimpleExoPlayer simpleExoPlayer;
    public LandingData.TrackData trackData;
    public LandingData.SermonsData sermonsData;
    public LandingData.SundaySchoolsData sundaySchoolsData;
    public LandingData.PodcastsData podcastsData;
    /**
     * Static, unlike the other content fields, and read by playWithType type 0 together with
     * currentIndex.
     */
    public static LandingData.SingingsData singingsData;
    public LandingData.FeaturedData featuredData;
    public LiveData.LiveStream liveStream;
    public PlayListsContent.PlayListContent playData;
    public static String PlayingType;
    /**
     * -1 means no track is selected. It must be a valid index into singingsData.tracks before
     * playWithType(0) runs, or get throws IndexOutOfBoundsException.
     */
    public static int currentIndex = -1;
    public static boolean isLiveStream;

    /**
     * Describe the last URL handed to initSimpleExoPlayer and are overwritten on each call.
     */
    public static String img;
    public static String title;
    public static String artist;

    private String metadata;
    private String description;
    public static boolean isBuffering;
    /**
     * Static so the static metadata callback can write to it; it is set only by the Context
     * constructor.
     */
    private static SharedPref sharedPref;
    public static Intent serviceIntent;
    private GospelTrumpetRadioApp app;
    private GospelModel gospelModel;
    private Handler handler;
    protected static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;

    /**
     * Sets the static context and sharedPref before the try block. The handler is bound to the
     * main looper, so the delayed updates in play and pause run on the UI thread whichever thread
     * built this object. Any exception inside the try is only logged, leaving handler, app or
     * gospelModel null.
     */
    public CurrentPlaying(Context context) {
        this.context = context;
        this.sharedPref = new SharedPref(context);
        try {
            handler = new Handler(Looper.getMainLooper());
            app = (GospelTrumpetRadioApp) context.getApplicationContext();
            // The factory's create builds a new GospelModel directly, so the model is not stored
            // in or cleared by any lifecycle owner's ViewModelStore.
            gospelModel = new ViewModelProvider.AndroidViewModelFactory(app).create(GospelModel.class);
            gospelModel.setContext(context);
        }catch (Exception e){
            Timber.e(e);
        }
    }

    /**
     * Assigns nothing: the static context and sharedPref keep their current values, and this
     * object's handler stays null.
     */
    public CurrentPlaying() {
    }

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored.
     */
    public static CurrentPlaying getInstance(Context context) {
        if (singleton == null) {
            singleton = new CurrentPlaying(context);
        }
        return singleton;
    }

    /**
     * Clearing playWhenReady halts output but keeps the loaded media and position. The
     * notification is updated at once, which needs a ForegroundService instance because that call
     * is not null-checked. Media session metadata follows 200 ms later on the main looper, and
     * only if the service instance exists then.
     */
    public void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.getPlaybackState();
            ForegroundService.getInstance().updateNotification();

            handler.postDelayed(() -> {
                if (ForegroundService.getInstance() != null) {
                    ForegroundService.getInstance().updateMediaSessionMetadata();
                }
            }, 200);

        }
    }

    /**
     * Setting playWhenReady starts playback once the player reaches STATE_READY. The service
     * refresh waits 200 ms and runs only if isPlaying is true by then, so a stream still buffering
     * after 200 ms gets no notification update from this method.
     */
    public void play() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.getPlaybackState();
            handler.postDelayed(() -> {
                if (ForegroundService.getInstance() != null && isPlaying()) {
                    ForegroundService.getInstance().updateNotification();
                    ForegroundService.getInstance().updateMediaSessionMetadata();
                }
            }, 200);
        }
    }

    /**
     * True only when the player is in STATE_READY and set to play. Buffering, ended, idle, paused
     * or no player at all give false.
     */
    public boolean isPlaying() {
        if (simpleExoPlayer != null && (simpleExoPlayer.getPlaybackState() == Player.STATE_READY) && simpleExoPlayer.getPlayWhenReady()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getMetadata() {
        return "";
    }

    public SimpleExoPlayer getSimpleExoPlayer() {
        return simpleExoPlayer;
    }

    /**
     * Type 0 plays track currentIndex of the static singingsData album, using ogg_url when the
     * "data" preference is true and flac_url otherwise. Any other type plays playData.url. Both
     * paths read the first entry of an artist list, so that list must be non-empty, and type 0
     * also needs a valid currentIndex.
     */
    public void playWithType(int type) {
        if (type == 0)  {
            String url;
            if (SharedPref.with(context).getBoolean("data", false)) {
                url = singingsData.tracks.get(currentIndex).ogg_url;
            } else {
                url = singingsData.tracks.get(currentIndex).flac_url;
            }

            Log.e(TAG, "type 0 : " + url);
            initSimpleExoPlayer(url, singingsData.image, singingsData.tracks.get(currentIndex).track_title, singingsData.artists.get(0).name);
        } else {
            String url = playData.url;
            Log.e(TAG, "type 1 : " + url);
            initSimpleExoPlayer(url, playData.artist_list.get(0).image, playData.title, playData.artist_list.get(0).name);
        }
    }

    /**
     * Stops and releases the player so its decoders and connections are freed, then clears the
     * field. With no player it returns at once, so repeated calls do nothing.
     */
    public static void stopSimpleExoPlayer() {
        if (CurrentPlaying.simpleExoPlayer == null) {
            return;
        }
        CurrentPlaying.simpleExoPlayer.stop();
        CurrentPlaying.simpleExoPlayer.release();
        CurrentPlaying.simpleExoPlayer = null;
    }

    /**
     * Builds a new player for each call, after stopping and releasing the one before. Passing true
     * to setAudioAttributes lets ExoPlayer request and react to audio focus itself.
     */
    public static void initSimpleExoPlayer(String url, String img, String title, String artist) {
        // Runs first so the old player is released before the static field is overwritten, because
        // once the reference is replaced nothing could release the old instance.
        stopSimpleExoPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build();
        // Built with the static context, so getInstance must already have run with a real Context.
        simpleExoPlayer = new SimpleExoPlayer.Builder(context).build();
        simpleExoPlayer.setAudioAttributes(audioAttributes, true);
        // Foreground mode keeps the player's resources allocated while idle, so resuming after a
        // pause need not reacquire them.
        simpleExoPlayer.setForegroundMode(true);

        // Called for each batch of metadata the player extracts. Only IcyInfo entries, which carry
        // an internet radio stream's current title, change stored state; IcyHeaders entries are
        // only logged.
        simpleExoPlayer.addMetadataOutput(new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                if (metadata != null) {
                    for (int i_m = 0; i_m < metadata.length(); ++i_m) {
                        Timber.e("MetaData: " + metadata.describeContents());
                        if (metadata.get(i_m) != null) {
                            Metadata.Entry entry = metadata.get(i_m);
                            Timber.e("Entry: " + entry.describeContents());
                            if (entry instanceof IcyInfo) {
                                IcyInfo frame = (IcyInfo)entry;
                                Timber.e("Frame: " + frame.toString());
                                if (frame.title != null && !frame.title.isEmpty()) {
                                    // Splits on every "-". "Choir - Hymn" saves "Choir " as artist
                                    // and " Hymn" as desc, with the spaces kept. "A-B-C" saves "A"
                                    // and "B" and drops "C". A title with no "-" is saved whole as
                                    // artist and leaves the earlier desc in place.
                                    String[] titles = frame.title.split("-");
                                    if (titles != null && titles.length > 0) {
                                        sharedPref.save("artist", titles[0]);
                                        if (titles.length > 1) {
                                            sharedPref.save("desc", titles[1]);
                                        }
                                    }
                                }

                            } else if (entry instanceof IcyHeaders) {
                                IcyHeaders frame = (IcyHeaders)entry;
                                Timber.e("Frame: " + frame.toString());
                            }
                        } else {
                            Timber.e("Entry is null");
                        }
                    }
                } else {
                    Timber.e("MetaData is null");
                }
            }
        });

        // Util.getUserAgent combines the "Play Audio" label with the app's version name and the
        // ExoPlayer library version.
        String userAgent = Util.getUserAgent(context, "Play Audio");
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(context, userAgent);
        // ProgressiveMediaSource reads a single file or a continuous stream and picks a container
        // extractor from DefaultExtractorsFactory by sniffing the data. Segmented HLS or DASH
        // manifests are not handled by this source type.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                dataSourceFactory, new DefaultExtractorsFactory()).
                createMediaSource(Uri.parse(url));
        simpleExoPlayer.setShuffleModeEnabled(false);
        // prepare starts loading; setting playWhenReady straight after makes playback begin as
        // soon as enough data is buffered.
        simpleExoPlayer.prepare(mediaSource);
        simpleExoPlayer.setPlayWhenReady(true);
        CurrentPlaying.img = img;
        CurrentPlaying.title = title;
        CurrentPlaying.artist = artist;

        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // will stop playback
                        simpleExoPlayer.setPlayWhenReady(false);
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        simpleExoPlayer.setPlayWhenReady(true);
                        break;
                }
            }
        };

        // This lambda is the value the field holds after the method returns. On loss, transient
        // loss or gain it inverts the current state through playOrPause instead of setting a fixed
        // state.
        mOnAudioFocusChangeListener = focusChange -> {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN:
                    playOrPause();
                    break;
            }
        };

        // Broadcast rules by state: STATE_ENDED while set to play sends MP.END, and any other
        // state while set to play, buffering included, sends MP.START. STATE_READY while paused
        // sends MP.PAUSE, and ended while paused sends nothing. Every broadcast is followed by
        // startForegroundService, which on Android 8 and later requires the service to call
        // startForeground within a few seconds.
        simpleExoPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
                Log.e(TAG, "eventTime: " + eventTime);
                Log.e(TAG, "playWhenReady: " + playWhenReady);
                Log.e(TAG, "playbackState: " + playbackState);
                if (playbackState == Player.STATE_ENDED) {
                    // Media playback has ended
                    if (playWhenReady) {
                        Intent intent = new Intent();
                        intent.setAction("MP.END");
                        context.sendBroadcast(intent);
                        serviceIntent = new Intent(context, ForegroundService.class);
                        ContextCompat.startForegroundService(context, serviceIntent);
                    }
                } else if (playWhenReady) {
                    Log.e(TAG, "MP.START: " );
                    Intent intent = new Intent();
                    intent.setAction("MP.START");
                    context.sendBroadcast(intent);
                    serviceIntent = new Intent(context, ForegroundService.class);
                    ContextCompat.startForegroundService(context, serviceIntent);
                }

                if (!playWhenReady && playbackState == Player.STATE_READY) {
                    Log.e(TAG, "MP.PAUSE: " );
                    Intent intent = new Intent();
                    intent.setAction("MP.PAUSE");
                    context.sendBroadcast(intent);
                    serviceIntent = new Intent(context, ForegroundService.class);
                    ContextCompat.startForegroundService(context, serviceIntent);
                }
            }
        });

        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Intent intent = new Intent();
                intent.setAction("TIME_CHANGED");
                intent.putExtra("time", (int) simpleExoPlayer.getCurrentPosition());
                context.sendBroadcast(intent);
            }
            @Override
            public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
                Log.e(TAG, "simpleExoPlayer() : onTracksChanged()");

                // new Handler() with no argument posts to the looper of the thread delivering this
                // callback, which is the looper the player was built on.
                new Handler().postDelayed(() -> {
                    if (ForegroundService.getInstance() != null) {
                        ForegroundService.getInstance().updateMediaSessionMetadata();
                    }
                }, 200);

                // MP.START is therefore also sent on each track change, not only on play-state
                // changes.
                Intent intent = new Intent();
                intent.setAction("MP.START");
                context.sendBroadcast(intent);
            }

        });
        if(simpleExoPlayer==null)
            return;

        // playWhenReady is already true here, so this call only adds play's delayed notification
        // and metadata refresh, which needs the singleton's handler.
        CurrentPlaying.getInstance(context).play();
    }

    /**
     * Sets the notification flag before the null check, so the flag is set even when nothing is
     * toggled, and ForegroundService must have an instance. It then inverts isPlaying: a player
     * that is buffering counts as not playing, so it gets playWhenReady set to true.
     */
    public static void playOrPause() {
        ForegroundService.getInstance().setNotificationCreated(true);

        if (player == null) {
            return;
        }

        if (CurrentPlaying.getInstance(context).isPlaying()) {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
        } else {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
        }

    }

    /**
     * Seeks to time in milliseconds; the call is ignored when no player is loaded.
     */
    public void setTime(int time) {
        if (simpleExoPlayer == null) {
            return;
        }

        simpleExoPlayer.seekTo(time);
    }

}
