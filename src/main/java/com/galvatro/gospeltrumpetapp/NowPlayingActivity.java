/*
 * Runs the full-screen player for one piece of audio chosen elsewhere and handed over as the
 * serializable "data" extra: a sermon, Sunday-school lesson, podcast, live stream, singing album,
 * single track or playlist item. onCreate works out the display fields, the stream URL and a TYPE
 * from that payload, then initUi enables or hides the controls for that type, and the shared
 * CurrentPlaying player is started or reused. From then on the screen is driven by broadcasts
 * ("MP.START", "MP.PAUSE", "MP.END" and others) caught by one receiver, and by a one-second
 * runnable that refreshes the seek bar and time labels. Buttons start downloads, open the playlist
 * screen, share text, skip 30 seconds or move between album tracks. Registered users are logged in
 * again, and a banned profile triggers a forced logout.
 */
package com.galvatro.gospeltrumpetapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.galvatro.app.GospelTrumpetRadioApp;
import com.galvatro.object.LandingData;
import com.galvatro.object.LiveData;
import com.galvatro.object.LocationsData;
import com.galvatro.object.PlayListsContent;
import com.galvatro.object.Profile;
import com.galvatro.service.ForegroundService;
import com.galvatro.utils.Constants;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.DatabaseHandler;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.google.android.exoplayer2.C;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class NowPlayingActivity extends AppCompatActivity {

    private static final String TAG = "NowPlayingActivity";
    private ImageView img;
    TextView tvCurrentTime, tvTotalTime, tvTitle, tvDesc, tvServiceTime, tvDownload, tvServiceTimeInfo;
    SeekBar seekBar;
    private ImageView backImageView, imgAddList, imgPlay, imgNext, imgPrev, imgDownload, imgServiceTime, imgShare, ivReplay30, ivForward30;
    Constants.TYPE type;
    /**
     * Static, so it reflects the layout picked by the most recent onCreate of any instance; initUi
     * reads it to decide whether track or service info opens from the small icon (custom layout)
     * or from the text label.
     */
    public static boolean nowplaying;
    String listing_type;
    /**
     * Read once when the activity object is constructed, before onCreate runs, so checkBanned sees
     * the profile stored at that moment and not the one callLogin saves later.
     */
    Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);
    BroadcastReceiver receiver;
    /**
     * Guards registerReceiver in onStart, which runs again each time the screen returns to the
     * foreground; without it the same receiver would be registered twice.
     */
    boolean receiverRegistered;
    /**
     * What the player is given: a stream URL picked from the payload, a URL from the "url" extra
     * for downloads, or a file URL when a local copy already exists.
     */
    String liveUrl = "";
    /**
     * Position of the current track inside a singing album's track list; it stays 0 for every
     * other type.
     */
    int index_track = 0;
    String imgUrl = "";
    String title = "";
    String description = "";
    String location = "";
    String artist = "";
    /**
     * Server flag for the service time: "0" is shown as PM, "1" as AM, and null or anything else
     * adds no suffix.
     */
    String is_am = null;
    Date date;
    ConstraintLayout info;

    Timer timer = new Timer();
    /**
     * Bound to the main looper so its delayed image loads and metadata refreshes run on the UI
     * thread; onDestroy clears all of its pending messages.
     */
    Handler h = new Handler(Looper.getMainLooper());
    ProgressBar progressBar;
    /**
     * JSON form of the whole "data" payload, saved with the local file path in the downloads
     * database so the item can be rebuilt later.
     */
    String downloadData;
    String id;

    /**
     * The order here matters: theme before layout, layout before findViewById, the payload-derived
     * fields before initUi and before the player starts, since both read type, title, imgUrl and
     * liveUrl.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView, or the layout inflates with the
        // manifest theme instead of the dark or light one.
        if (SharedPref.with(this).getBoolean("dark", false))
            setTheme(R.style.AppDarkTheme);
        else
            setTheme(R.style.AppTheme);

        // Both layouts must hold every view id looked up below, since findViewById results are
        // used without null checks.
        if (SharedPref.with(this).getBoolean("nowplaying", false)) {
            nowplaying = true;
            setContentView(R.layout.activity_now_playing_custom);
        } else {
            setContentView(R.layout.activity_now_playing);
            nowplaying = false;
        }

        // callLogin is asynchronous, so checkBanned runs right away against the profile saved
        // before this screen opened, not against the refreshed one.
        if (SharedPref.with(this).isRegister()) {
            callLogin();
            checkBanned();
        }

        Timber.tag(TAG);

        // Created here but registered in onStart and unregistered in onDestroy, so it keeps
        // working while the activity is stopped but not yet destroyed.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e(TAG, "onReceive:= " + intent.getAction());

                // TIME_CHANGED is still in the filter, but it changes nothing; the seek bar and
                // labels are driven only by timerRunnable.
                if (intent.getAction().equals("TIME_CHANGED")) {
                    // Progress is refreshed by timerRunnable.
                } else if (intent.getAction().equalsIgnoreCase("mp.stop")) {

                    // The filter registers "MP.STOP"; the case-insensitive compare is what lets
                    // this lowercase literal match it. The player is released and the controls go
                    // back to a zeroed, ready-to-play state.
                    CurrentPlaying.stopSimpleExoPlayer();
                    tvTotalTime.setText("");
                    tvCurrentTime.setText("00:00");
                    seekBar.setProgress(0);
                    imgPlay.setImageResource(R.drawable.icon_play_big);

                } else if (intent.getAction().equalsIgnoreCase("mp.end")) {

                    // The UI is reset before the player stops, so the labels show "00:00" even
                    // when the next album track starts at once below.
                    tvTotalTime.setText("");
                    tvCurrentTime.setText("00:00");
                    seekBar.setProgress(0);
                    imgPlay.setImageResource(R.drawable.icon_play_big);

                    CurrentPlaying.stopSimpleExoPlayer();

                    if (type == Constants.TYPE.SINGING) {
                        LandingData.SingingsData singingsData = (LandingData.SingingsData) getIntent().getSerializableExtra("data");
                        // Example with a three-track album: an end at index 2 stops the foreground
                        // service and closes the screen; an end at index 0 or 1 moves on to the
                        // next track.
                        if (index_track == singingsData.tracks.size() - 1) {

                            Intent serviceIntent = new Intent(NowPlayingActivity.this, ForegroundService.class);
                            stopService(serviceIntent);
                            finish();

                            // Runs after finish() has only been requested, so it still executes;
                            // for the three-track album CurrentPlaying.currentIndex goes from 2 to
                            // 1.
                            --CurrentPlaying.currentIndex;
                        } else {
                            // index_track is raised before initUi so that initUi computes the new
                            // title and the prev/next button state for the track about to play.
                            index_track++;
                            initUi();

                            // The "data" preference chooses the OGG URL when true and the FLAC URL
                            // otherwise; the same rule is used everywhere a stream URL is built
                            // from the payload.
                            liveUrl = SharedPref.with(context).getBoolean("data", false) ? singingsData.tracks.get(index_track).ogg_url : singingsData.tracks.get(index_track).flac_url;

                            SharedPref.with(context).save("current_live_url", liveUrl);

                            tvTitle.setText(singingsData.tracks.get(index_track).track_title);

                            // Tells other listeners that the title changed, carrying the new track
                            // title, since this screen does not own the notification.
                            Intent intent1 = new Intent();
                            intent1.setAction("TITLE_CHANGED");
                            intent1.putExtra("title", singingsData.tracks.get(index_track).track_title);
                            NowPlayingActivity.this.sendBroadcast(intent1);
                            CurrentPlaying.currentIndex = index_track;
                            // Reads back the index just stored in CurrentPlaying, so the player
                            // and the shared state always refer to the same track.
                            int currentIndex = CurrentPlaying.currentIndex;
                            CurrentPlaying.initSimpleExoPlayer(SharedPref.with(NowPlayingActivity.this)
                                            .getBoolean("data", false) ?
                                            singingsData.tracks.get(currentIndex).ogg_url :
                                            singingsData.tracks.get(currentIndex).flac_url,
                                    singingsData.image, singingsData.tracks.get(currentIndex).track_title,
                                    singingsData.artists.get(0).name);
                        }
                    }


                } else if (intent.getAction().equals("MP.START")) {
                    // Also delivered when this screen's own play button sends MP.START, so the
                    // duration, max and pause icon are refreshed on every resume and not only on
                    // the first start.
                    Log.e(TAG, "onReceive: start");
                    if (CurrentPlaying.simpleExoPlayer != null) {
                        int time = (int) CurrentPlaying.getInstance(NowPlayingActivity.this).getSimpleExoPlayer().getDuration();
                        // getDuration is in milliseconds; 185000 ms gives 185 seconds, shown as
                        // "03:05", and the seek bar max becomes 185, so bar units are whole
                        // seconds.
                        int seconds = time / 1000;
                        tvTotalTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                        seekBar.setMax(seconds);
                        imgPlay.setImageResource(R.drawable.icon_pause);
                        imgPlay.setEnabled(true);
                        Log.e(TAG, "MP.START : " + CurrentPlaying.title);
                        tvTitle.setText(CurrentPlaying.title);

                        // For live and radio streams the stored "desc" and "artist" preferences
                        // replace the title and subtitle one second later; empty values leave the
                        // current text as it is.
                        if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) ||
                                CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                            h.postDelayed(() -> runOnUiThread(() -> {
                                String artist = SharedPref.with(NowPlayingActivity.this).getString("artist", "");
                                String desc = SharedPref.with(NowPlayingActivity.this).getString("desc", "");
                                if (desc.length() > 0) {
                                    tvTitle.setText(desc);
                                }
                                if (artist.length() > 0) {
                                    tvDesc.setText(artist);
                                }
                            }), 1000);
                        }
                    }

                    if (type == Constants.TYPE.SINGING) {

                        // The controls are enabled only while later tracks remain; for three
                        // tracks at index 1, 2 > 1 holds and both arrows light up, while at index
                        // 2 that test fails.
                        if (CurrentPlaying.singingsData.tracks.size() - 1 > CurrentPlaying.currentIndex) {
                            imgPlay.setEnabled(true);
                            imgNext.setEnabled(true);
                            imgPrev.setEnabled(true);
                            imgNext.setAlpha(1.0f);
                            imgPrev.setAlpha(1.0f);
                        }

                        // Then the ends are dimmed: index 0 disables prev, and the last index
                        // disables next. A one-track album hits the index 0 case, so only prev is
                        // dimmed here.
                        if (CurrentPlaying.currentIndex == 0) {
                            imgPrev.setEnabled(false);
                            imgPrev.setAlpha(0.2f);
                        } else if (CurrentPlaying.currentIndex == CurrentPlaying.singingsData.tracks.size() - 1) {
                            imgNext.setEnabled(false);
                            imgNext.setAlpha(0.2f);
                        }
                    }
                } else if (intent.getAction().equals("MP.PAUSE")) {
                    imgPlay.setImageResource(R.drawable.icon_play_big);
                } else if (intent.getAction().equals("META_CHANGED")) {
                    // Stream metadata is split on "-": "Choir-Amazing Grace" shows "Choir" as the
                    // subtitle and "Amazing Grace" as the title, and text with no dash becomes the
                    // title with "Unknown" below. With more dashes only the first two pieces are
                    // used.
                    String data = intent.getStringExtra("meta");
                    if (data != null) {
                        if (data.split("-").length == 1) {
                            tvTitle.setText(data);
                            tvDesc.setText("Unknown");
                        } else {
                            tvDesc.setText(data.split("-")[0]);
                            tvTitle.setText(data.split("-")[1]);
                        }
                    }
                }
            }
        };
        img = findViewById(R.id.img);
        tvDesc = findViewById(R.id.tvDesc);
        tvTitle = findViewById(R.id.tvTitle);
        seekBar = findViewById(R.id.seek);
        backImageView = findViewById(R.id.backImageView);
        imgAddList = findViewById(R.id.imgAddList);
        imgPlay = findViewById(R.id.imgPlay);
        tvCurrentTime = findViewById(R.id.tvCurrentTime);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        progressBar = findViewById(R.id.progressBar);
        imgDownload = findViewById(R.id.imgDownload);
        tvDownload = findViewById(R.id.tvDownload);
        tvServiceTime = findViewById(R.id.tvServiceTime);
        imgServiceTime = findViewById(R.id.imgServiceTime);
        tvServiceTimeInfo = findViewById(R.id.tvServiceTimeInfo);
        imgNext = findViewById(R.id.imgNext);
        imgPrev = findViewById(R.id.imgPrev);
        ivReplay30 = findViewById(R.id.ivReplay30);
        ivForward30 = findViewById(R.id.ivForward30);


        info = findViewById(R.id.info);
        // The info panel is closed by tapping it and opened from tvServiceTime or imgServiceTime;
        // its text is filled by initUi.
        info.setOnClickListener(view -> {
            info.setVisibility(View.GONE);
        });
        tvDownload.setText("");
        progressBar.setVisibility(View.GONE);

        imgShare = findViewById(R.id.imgShare);

        imgShare.setOnClickListener(view -> {

            Timber.d("Sharing...");

            // Live streams get a text naming the station title and the radio label; all other
            // types add the description (the artist or album) after the title.
            String shareText = type == Constants.TYPE.LIVE ?
                    getResources().getString(R.string.share1) + " \" " + title + " " +
                            getResources().getString(R.string.radio) + "\" " + getResources().getString(R.string.share2)
                            + " https://radio-share.example/share.php" :
                    getResources().getString(R.string.share1) + " \"" + title + "\" " +
                            getResources().getString(R.string.share3) + " " + description +
                            getResources().getString(R.string.share2) + "  https://radio-share.example/share.php";
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GOSPEL TRUMPET");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "Share"));
        });

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d(getResources().getString(R.string.downloading));

                // With the Wi-Fi-only preference on and no Wi-Fi connection, nothing is
                // downloaded; the same check guards playback in initSimpleExoPlayer.
                if (SharedPref.with(NowPlayingActivity.this).getBoolean("wifi", false)
                        && !SharedPref.with(NowPlayingActivity.this).isWifiConnected()) {
                    Toast.makeText(NowPlayingActivity.this, getResources().getString(R.string.connect_to_wifi), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The downloader is initialised on each tap, just before its first use, with its
                // database enabled.
                PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                        .setDatabaseEnabled(true)
                        .build();
                PRDownloader.initialize(getApplicationContext(), config);

                String dirPath = "/data/data/com.galvatro.gospeltrumpetapp/download/";
                // The file name is the last path segment of liveUrl, so "media/sermons/week1.flac"
                // is saved as "week1.flac" in the private download directory.
                String filename = liveUrl.split("/")[liveUrl.split("/").length - 1];

                // Captured now because index_track can change (next, prev or track end) before the
                // asynchronous download completes, and the database row must name the track that
                // was actually downloaded.
                int finalIndex_track = index_track;

                File file = new File(dirPath + filename);
                // An existing file with that name counts as already downloaded, so a second tap
                // never starts a second transfer.
                if (file.exists()) {
                    Toast.makeText(NowPlayingActivity.this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                PRDownloader.download(liveUrl, dirPath, filename)
                        .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {

                            }
                        })
                        .setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // The byte counts are longs narrowed to int for the ProgressBar;
                                // current and total are narrowed the same way, so their ratio
                                // stays right for files below 2 GiB.
                                progressBar.setMax((int) progress.totalBytes);
                                progressBar.setProgress((int) progress.currentBytes);
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                if (tvDownload.getVisibility() == View.GONE) {
                                    tvDownload.setVisibility(View.VISIBLE);
                                }
                                tvDownload.setText(getResources().getString(R.string.download_complete));

                                // The download is reported to the server with the user's id, the
                                // listing type chosen by initUi and the payload id; the profile is
                                // re-read here, not taken from the profile field.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_id", SharedPref.with(NowPlayingActivity.this)
                                        .getObject("profileData", Profile.class)
                                        .getUserData().user_id);
                                params.put("listing_type", listing_type);
                                params.put("source_id", id);
                                // Milliseconds divided by 1000 give a Unix timestamp in seconds,
                                // for example 1700000000123 becomes 1700000000.
                                params.put("date", String.valueOf(System.currentTimeMillis() / 1000L));

                                RestClient.get().apiDownloadInput(params).enqueue(new Callback<LocationsData>() {
                                    @Override
                                    public void onResponse(Response<LocationsData> response, Retrofit retrofit) {
                                        // The local database row linking the item JSON to the file
                                        // URI is written only when the server replies with status
                                        // "1"; a failed or rejected report leaves the file on disk
                                        // with no row.
                                        if (response.isSuccess() && response.body().getStatus().equals("1")) {
                                            DatabaseHandler myDb = new DatabaseHandler(NowPlayingActivity.this);
                                            myDb.add(listing_type, id, downloadData, Uri.fromFile(new File(dirPath + filename)).toString(), finalIndex_track);
                                        } else {
                                            Toast.makeText(NowPlayingActivity.this, response.isSuccess() ? response.body().getMessage() : "Something went wrong!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {

                                    }
                                });

                                // Keeps "download complete" on screen for two seconds, then hides
                                // it together with the progress bar; onTick is not needed.
                                new CountDownTimer(2000, 1000) {

                                    public void onTick(long millisUntilFinished) {

                                    }

                                    public void onFinish() {
                                        tvDownload.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }.start();
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // On a failed transfer only the progress bar is hidden; tvDownload
                                // was never shown on this path.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(NowPlayingActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        });

        // Builds the player on demand when nothing exists yet, for example after MP.STOP released
        // it, then toggles between play and pause.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentPlaying.simpleExoPlayer == null) {
                    initSimpleExoPlayer(liveUrl);
                }

                // The broadcast sent here also reaches this activity's own receiver, which sets
                // the same icon again and, for MP.START, reloads duration and title.
                if (CurrentPlaying.getInstance(NowPlayingActivity.this).isPlaying()) {
                    CurrentPlaying.getInstance(NowPlayingActivity.this).pause();
                    imgPlay.setImageResource(R.drawable.icon_play_big);
                    Intent intent = new Intent();
                    intent.setAction("MP.PAUSE");
                    NowPlayingActivity.this.sendBroadcast(intent);
                } else {
                    imgPlay.setImageResource(R.drawable.icon_pause);
                    CurrentPlaying.getInstance(NowPlayingActivity.this).play();

                    Intent intent = new Intent();
                    intent.setAction("MP.START");
                    NowPlayingActivity.this.sendBroadcast(intent);
                }

            }
        });
        // Play stays disabled until initUi, MP.START or the "playing" branch re-enables it, so it
        // can't be tapped before a player exists.
        imgPlay.setEnabled(false);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Timber.d(getResources().getString(R.string.adding_to_playlist));

                Intent intent = new Intent(getApplicationContext(), AddToPlaylistActivity.class);
                // Passes the same payload plus the current track index, so an album track, not the
                // whole album, can be added.
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                intent.putExtra("index_track", index_track);
                startActivity(intent);
            }
        });

        tvServiceTime.setOnClickListener(view -> {
            info.setVisibility(View.VISIBLE);
        });

        imgServiceTime.setOnClickListener(view -> {
            info.setVisibility(View.VISIBLE);
        });

        // Hidden by default; initUi shows one of them only for sermons, Sunday-school lessons or
        // live streams.
        tvServiceTime.setVisibility(View.GONE);
        imgServiceTime.setVisibility(View.GONE);

        // Moves back 30 000 ms from the current position; at 20 000 ms the value passed to seekTo
        // is -10 000, with no clamping here.
        ivReplay30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentPlaying.simpleExoPlayer == null) return;
                int position = (int) CurrentPlaying.simpleExoPlayer.getCurrentPosition();
                position = position - 30000;
                CurrentPlaying.simpleExoPlayer.seekTo(position);
            }
        });
        // Moves ahead 30 000 ms with no upper bound check against the duration.
        ivForward30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentPlaying.simpleExoPlayer == null) return;
                int position = (int) CurrentPlaying.simpleExoPlayer.getCurrentPosition();
                position = position + 30000;
                CurrentPlaying.simpleExoPlayer.seekTo(position);
            }
        });

        // Everything below depends on the concrete class of this extra; a type not listed leaves
        // type null, and initUi then changes no buttons.
        Serializable serializable = getIntent().getSerializableExtra("data");


        Gson gson = new Gson();

        // Serialised for the downloads database before the branches below change anything.
        downloadData = gson.toJson(serializable);

        Log.e(TAG, "downloadData: " + downloadData);

        // Each branch fills the same fields: title, description, imgUrl, liveUrl, type and id,
        // plus the matching CurrentPlaying slot and PlayingType.
        if (serializable instanceof LandingData.SermonsData) {
            LandingData.SermonsData sermonsData = (LandingData.SermonsData) serializable;

            tvTitle.setText(sermonsData.title);
            SharedPref.with(this).save("current_image_url", sermonsData.artists.get(0).image);
            // The cover load waits 400 ms on the main handler; onDestroy clears that handler, so a
            // load still pending when the screen closes never runs.
            h.postDelayed(() -> Glide.with(this).load(sermonsData.artists.get(0).image).into(img), 400);

            title = sermonsData.title;

            // With two or more artists the first two are joined, for example "A" and "B" give "A &
            // B"; further artists are ignored.
            if (sermonsData.artists.size() >= 2)
                artist = sermonsData.artists.get(0).name + " & " + sermonsData.artists.get(1).name;
            else
                artist = sermonsData.artists.get(0).name;

            description = artist;
            tvDesc.setText(description);

            try {
                // The message date must be "yyyy-MM-dd"; on a parse error date keeps its previous
                // value, and initUi formats it for the info panel.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(sermonsData.message_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            location = sermonsData.locations.get(0).name;
            is_am = sermonsData.is_am;

            imgUrl = sermonsData.artists.get(0).image;

            liveUrl = SharedPref.with(this).getBoolean("data", false) ?
                    sermonsData.ogg_url : sermonsData.flac_url;
            type = Constants.TYPE.SERMON;

            // The sermon stays in the shared CurrentPlaying state for other screens and for
            // ForegroundService, and PlayingType records what kind of item is playing.
            CurrentPlaying.getInstance(NowPlayingActivity.this).sermonsData = sermonsData;
            CurrentPlaying.PlayingType = Constants.Strings.Sermon.toString();

            id = sermonsData.id;

        } else if (serializable instanceof LandingData.SundaySchoolsData) {
            LandingData.SundaySchoolsData sundaySchoolsData = (LandingData.SundaySchoolsData) serializable;

            tvTitle.setText(sundaySchoolsData.title);
            SharedPref.with(this).save("current_image_url", sundaySchoolsData.artists.get(0).image);
            h.postDelayed(() -> Glide.with(this).load(sundaySchoolsData.artists.get(0).image).into(img), 400);

            title = sundaySchoolsData.title;

            if (sundaySchoolsData.artists.size() >= 2)
                artist = sundaySchoolsData.artists.get(0).name + " & " + sundaySchoolsData.artists.get(1).name;
            else
                artist = sundaySchoolsData.artists.get(0).name;

            description = artist;
            tvDesc.setText(description);

            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(sundaySchoolsData.message_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            location = sundaySchoolsData.locations.get(0).name;
            is_am = sundaySchoolsData.is_am;


            imgUrl = sundaySchoolsData.artists.get(0).image;

            liveUrl = SharedPref.with(this).getBoolean("data", false) ?
                    sundaySchoolsData.ogg_url : sundaySchoolsData.flac_url;
            type = Constants.TYPE.TEACHING;

            CurrentPlaying.getInstance(NowPlayingActivity.this).sundaySchoolsData = sundaySchoolsData;
            CurrentPlaying.PlayingType = Constants.Strings.Sunday_School.toString();

            id = sundaySchoolsData.id;

        } else if (serializable instanceof LandingData.PodcastsData) {
            LandingData.PodcastsData podcastsData = (LandingData.PodcastsData) serializable;

            tvTitle.setText(podcastsData.title);
            tvDesc.setText(podcastsData.artists.get(0).name);

            SharedPref.with(this).save("current_image_url", podcastsData.image);
            h.postDelayed(() -> Glide.with(this).load(podcastsData.image).into(img), 400);

            title = podcastsData.title;

            artist = podcastsData.artists.get(0).name;

            description = artist;

            imgUrl = podcastsData.image;

            liveUrl = SharedPref.with(this).getBoolean("data", false) ?
                    podcastsData.ogg_url : podcastsData.flac_url;
            type = Constants.TYPE.PODCAST;

            CurrentPlaying.getInstance(NowPlayingActivity.this).podcastsData = podcastsData;
            CurrentPlaying.PlayingType = Constants.Strings.Podcast.toString();

            id = podcastsData.id;

        } else if (serializable instanceof LiveData.LiveStream) {
            LiveData.LiveStream liveStream = (LiveData.LiveStream) serializable;
            // A live stream has no track title of its own; the subtitle starts with the player's
            // current metadata and is later refreshed by META_CHANGED or the stored preferences.
            tvDesc.setText(CurrentPlaying.getInstance(NowPlayingActivity.this).getMetadata());


            SharedPref.with(this).save("current_image_url", liveStream.image);
            h.postDelayed(() -> Glide.with(this).load(liveStream.image).into(img), 400);

            // Line breaks are removed from the stream title so the share text and info panel stay
            // on one line.
            title = liveStream.title.replace("\n", "");
            description = liveStream.description;

            imgUrl = liveStream.image;

            liveUrl = liveStream.url;
            type = Constants.TYPE.LIVE;

            CurrentPlaying.getInstance(NowPlayingActivity.this).liveStream = liveStream;
            CurrentPlaying.PlayingType = Constants.Strings.Online_Radio.toString();

            id = liveStream.id;

        } else if (serializable instanceof LandingData.SingingsData) {
            LandingData.SingingsData singingsData = (LandingData.SingingsData) serializable;

            // The tapped track's index comes from the "index" extra, defaulting to the first
            // track.
            index_track = getIntent().getIntExtra("index", 0);

            tvTitle.setText(singingsData.tracks.get(index_track).track_title);
            tvDesc.setText(singingsData.artists.get(0).name);

            SharedPref.with(this).save("current_image_url", singingsData.image);
            h.postDelayed(() -> Glide.with(this).load(singingsData.image).into(img), 400);

            title = singingsData.tracks.get(index_track).track_title;
            description = singingsData.artists.get(0).name;

            imgUrl = singingsData.image;

            liveUrl = SharedPref.with(this).getBoolean("data", false) ?
                    singingsData.tracks.get(index_track).ogg_url : singingsData.tracks.get(index_track).flac_url;
            type = Constants.TYPE.SINGING;
            // Set as static fields on CurrentPlaying, unlike the instance fields in the other
            // branches; imgNext and imgPrev read the album back from there.
            CurrentPlaying.singingsData = singingsData;
            CurrentPlaying.PlayingType = Constants.Strings.Singing_album.toString();

            id = singingsData.id;

            CurrentPlaying.currentIndex = index_track;

        } else if (serializable instanceof LandingData.TrackData) {
            LandingData.TrackData trackData = (LandingData.TrackData) serializable;
            tvTitle.setText(trackData.track_title);
            tvDesc.setText(trackData.album_title);

            SharedPref.with(this).save("current_image_url", trackData.cover_picture);
            h.postDelayed(() -> Glide.with(this).load(trackData.cover_picture).into(img), 400);

            // The title keeps the album name on a second line, so shares and the info panel show
            // both.
            title = trackData.track_title + "\n" + trackData.album_title;

            description = trackData.album_title;

            imgUrl = trackData.cover_picture;

            liveUrl = SharedPref.with(this).getBoolean("data", false) ?
                    trackData.ogg_url : trackData.flac_url;
            type = Constants.TYPE.TRACK;

            CurrentPlaying.getInstance(NowPlayingActivity.this).trackData = trackData;
            CurrentPlaying.PlayingType = Constants.Strings.Track.toString();

            id = trackData.id;
        } else if (serializable instanceof PlayListsContent.PlayListContent) {
            PlayListsContent.PlayListContent playData = (PlayListsContent.PlayListContent) serializable;

            CurrentPlaying.getInstance(NowPlayingActivity.this).playData = playData;
            CurrentPlaying.PlayingType = Constants.Strings.Playlist.toString();

            tvTitle.setText(playData.title);
            tvDesc.setText(playData.artist_list.get(0).name);

            SharedPref.with(this).save("current_image_url", playData.artist_list.get(0).image);
            h.postDelayed(() -> Glide.with(this).load(playData.artist_list.get(0).image).into(img), 400);

            title = playData.title;

            description = playData.artist_list.get(0).name;

            imgUrl = playData.artist_list.get(0).image;

            // Playlist items give one URL directly, with no OGG or FLAC choice.
            liveUrl = playData.url;
            type = Constants.TYPE.PLAYLIST;
            id = playData.id;
        }

        // A "download" type extra overrides the type from the payload and swaps in the saved file
        // URL, so initUi disables downloading and adding to a playlist for it.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equalsIgnoreCase("download")) {
                type = Constants.TYPE.DOWNLOAD;
                liveUrl = getIntent().getStringExtra("url");
            }
        }

        // Works for any liveUrl form: the last segment after "/" is looked up in the download
        // directory, so streaming URLs and file URLs with the same name resolve to the same local
        // copy.
        String filename = liveUrl.split("/")[liveUrl.split("/").length - 1];
        File file = new File("/data/data/com.galvatro.gospeltrumpetapp/download/" + filename);

        // Play the local copy when the file was downloaded before
        if (file.exists()) {
            liveUrl = "file:///data/data/com.galvatro.gospeltrumpetapp/download/" + filename;
        }

        Timber.e("Image Url: " + SharedPref.with(getApplicationContext()).getString("current_image_url", ""));

        initUi();

        // "playing" means the shared player is already running this item; the player must exist
        // here, since its duration is read before the UI post.
        if (getIntent().getBooleanExtra("playing", false)) {
            int time = (int) CurrentPlaying.simpleExoPlayer.getDuration();

            runOnUiThread(() -> {

                if (CurrentPlaying.getInstance(NowPlayingActivity.this).isPlaying())
                    imgPlay.setImageResource(R.drawable.icon_pause);
                else imgPlay.setImageResource(R.drawable.icon_play_big);

                Log.e(TAG, "playing: ");
                int seconds = time / 1000;
                tvTotalTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                seekBar.setMax(seconds);
                imgPlay.setEnabled(true);
            });
        } else {
            // The usual path: a new player is built for liveUrl, and play stays disabled until
            // MP.START arrives.
            initSimpleExoPlayer(liveUrl);
        }

        // Only drags by the user seek; the one-second timer's setProgress calls also fire this
        // listener with fromUser false and are ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Bar units are seconds, so progress 90 seeks to 90 000 ms and shows "01:30".
                    CurrentPlaying.getInstance(NowPlayingActivity.this).setTime(progress * 1000);
                    tvCurrentTime.setText(String.format("%02d:%02d", progress / 60, progress % 60));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                Log.e("seekbar", "onStartTrackingTouch== ");

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Log.e("seekbar", "onStopTrackingTouch== ");

            }
        });

        // Visible only for multi-track singing albums; initUi disables it on the last track, so
        // index_track stays within the list.
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                index_track++;
                initUi();

                if (type == Constants.TYPE.SINGING) {
                    LandingData.SingingsData singingsData = (LandingData.SingingsData) getIntent().getSerializableExtra("data");
                    liveUrl = SharedPref.with(NowPlayingActivity.this).getBoolean("data", false) ?
                            singingsData.tracks.get(index_track).ogg_url : singingsData.tracks.get(index_track).flac_url;
                    tvTitle.setText(singingsData.tracks.get(index_track).track_title);

                    Intent intent = new Intent();
                    intent.setAction("TITLE_CHANGED");
                    intent.putExtra("title", singingsData.tracks.get(index_track).track_title);
                    NowPlayingActivity.this.sendBroadcast(intent);
                }
                CurrentPlaying.currentIndex = index_track;

                // The old player is released before the new one is made, and
                // CurrentPlaying.initSimpleExoPlayer is called directly, so the Wi-Fi-only check
                // and the service start in this class's initSimpleExoPlayer are not repeated.
                CurrentPlaying.stopSimpleExoPlayer();

                // The track comes from the album held in CurrentPlaying, while liveUrl above came
                // from the intent extra; both describe the same album opened here.
                LandingData.SingingsData singingsData = CurrentPlaying.singingsData;
                int currentIndex = CurrentPlaying.currentIndex;

                CurrentPlaying.initSimpleExoPlayer(SharedPref.with(NowPlayingActivity.this)
                                .getBoolean("data", false) ?
                                singingsData.tracks.get(currentIndex).ogg_url :
                                singingsData.tracks.get(currentIndex).flac_url,
                        singingsData.image, singingsData.tracks.get(currentIndex).track_title,
                        singingsData.artists.get(0).name);
            }
        });

        // Mirror of imgNext; initUi disables it at index 0, so index_track never goes below zero.
        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                index_track--;
                initUi();

                if (type == Constants.TYPE.SINGING) {
                    LandingData.SingingsData singingsData = (LandingData.SingingsData) getIntent().getSerializableExtra("data");
                    liveUrl = SharedPref.with(NowPlayingActivity.this).getBoolean("data", false) ?
                            singingsData.tracks.get(index_track).ogg_url : singingsData.tracks.get(index_track).flac_url;
                    tvTitle.setText(singingsData.tracks.get(index_track).track_title);
                    Intent intent = new Intent();
                    intent.setAction("TITLE_CHANGED");
                    intent.putExtra("title", singingsData.tracks.get(index_track).track_title);
                    NowPlayingActivity.this.sendBroadcast(intent);
                }
                CurrentPlaying.currentIndex = index_track;

                CurrentPlaying.stopSimpleExoPlayer();

                LandingData.SingingsData singingsData = CurrentPlaying.singingsData;
                int currentIndex = CurrentPlaying.currentIndex;

                CurrentPlaying.initSimpleExoPlayer(SharedPref.with(NowPlayingActivity.this)
                                .getBoolean("data", false) ?
                                singingsData.tracks.get(currentIndex).ogg_url :
                                singingsData.tracks.get(currentIndex).flac_url,
                        singingsData.image, singingsData.tracks.get(currentIndex).track_title,
                        singingsData.artists.get(0).name);
            }
        });

        /*
         *  Trial users cannot download or add to a playlist.
         * */

        if (SharedPref.with(this).isTrial()) {
            // Applied after initUi has run, so these dimmed buttons win over anything initUi
            // enabled.
            imgDownload.setEnabled(false);
            imgAddList.setEnabled(false);
            imgDownload.setAlpha(0.2f);
            imgAddList.setAlpha(0.2f);
        }

        // Starts the one-second progress loop, which runs until onDestroy removes it.
        startUpdatingCallbackWithPosition();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Action names are plain strings shared with the player and the service; the receiver
        // compares some of them case-insensitively.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TIME_CHANGED");
        intentFilter.addAction("MP.START");
        intentFilter.addAction("META_CHANGED");
        intentFilter.addAction("MP.PAUSE");
        intentFilter.addAction("MP.STOP");
        intentFilter.addAction("MP.END");

        // Registered once and kept until onDestroy, so a track that ends while this screen is
        // stopped still moves the album on.
        if (!receiverRegistered)
            registerReceiver(receiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Starts the shared player and the foreground service for a URL, unless Wi-Fi-only mode is on
     * without Wi-Fi, in which case only a toast is shown and no player is built.
     */
    void initSimpleExoPlayer(String url) {

        if (SharedPref.with(this).getBoolean("wifi", false)
                && !SharedPref.with(this).isWifiConnected()) {
            Toast.makeText(NowPlayingActivity.this, getResources().getString(R.string.must_be_connected_to_wifi), Toast.LENGTH_SHORT).show();
            return;
        }

        // imgUrl, title and artist are passed as they are now, so the payload branches must run
        // first; artist is set only for sermons, Sunday-school lessons and podcasts and stays ""
        // otherwise.
        CurrentPlaying.initSimpleExoPlayer(url, imgUrl, title, artist);
        // Disabled until the receiver handles MP.START, so play/pause can't act on a player that
        // is still preparing.
        imgPlay.setEnabled(false);

        // startForegroundService lets the service start while the app is in the background; the
        // service is expected to promote itself to the foreground.
        Intent intent = new Intent(this, ForegroundService.class);
        ContextCompat.startForegroundService(this, intent);
    }

    Handler timerHandler = new Handler();
    /**
     * Reads position and duration once a second and updates the seek bar and labels; with no
     * player it only reschedules itself.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            NowPlayingActivity.this.runOnUiThread(() -> {
                if (CurrentPlaying.simpleExoPlayer != null) {
                    int time = (int) CurrentPlaying.simpleExoPlayer.getCurrentPosition();
                    int time2 = (int) CurrentPlaying.simpleExoPlayer.getDuration();
                    // A duration of 0 or C.TIME_UNSET means a stream of unknown length: max and
                    // progress both get the elapsed seconds, so the bar looks full, and the total
                    // label reads "Live".
                    if (time2 == 0 || CurrentPlaying.simpleExoPlayer.getDuration() == C.TIME_UNSET) {
                        int seconds = time / 1000;
                        seekBar.setMax(seconds);
                        seekBar.setProgress(seconds);
                        tvCurrentTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                        tvTotalTime.setText("Live");
                    } else {
                        // For a 240 000 ms track at 61 000 ms, max is 240, progress 61, and the
                        // labels read "01:01" and "04:00".
                        int totalSeconds = time2 / 1000;
                        int seconds = time / 1000;
                        seekBar.setMax(totalSeconds);
                        seekBar.setProgress(seconds);
                        tvCurrentTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                        tvTotalTime.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                    }
                }
            });

            // Rescheduling inside run keeps the loop going; timerHandler.removeCallbacks in
            // onDestroy is the only place that stops it.
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A delay of 0 puts the first update on the queue after onCreate, once the views are ready.
     */
    private void startUpdatingCallbackWithPosition() {
        timerHandler.postDelayed(timerRunnable, 0);
    }

    /**
     * Puts controls, labels and info text in line with type and index_track; called on creation
     * and again each time the album track changes, so it first restores default state before
     * applying per-type rules.
     */
    private void initUi() {
        imgPlay.setEnabled(true);
        imgNext.setEnabled(true);
        imgPrev.setEnabled(true);
        imgNext.setAlpha(1.0f);
        imgPrev.setAlpha(1.0f);
        tvCurrentTime.setText("00:00");
        tvTotalTime.setText("");
        seekBar.setProgress(0);

        // Cleared for every type except LIVE; a LIVE type keeps whatever value CurrentPlaying
        // already holds.
        if (type != Constants.TYPE.LIVE)
            CurrentPlaying.isLiveStream = false;

        // Live streams can't seek, skip, download or be added to a playlist, so all those buttons
        // are disabled and dimmed.
        if (type == Constants.TYPE.LIVE) {
            imgPrev.setVisibility(View.GONE);
            imgNext.setVisibility(View.GONE);
            imgNext.setEnabled(false);
            imgPrev.setEnabled(false);
            ivReplay30.setEnabled(false);
            ivForward30.setEnabled(false);
            imgDownload.setEnabled(false);
            imgAddList.setEnabled(false);
            imgNext.setAlpha(0.2f);
            imgPrev.setAlpha(0.2f);
            ivReplay30.setAlpha(0.2f);
            ivForward30.setAlpha(0.2f);
            imgDownload.setAlpha(0.2f);
            imgAddList.setAlpha(0.2f);
        } else if (type == Constants.TYPE.PLAYLIST || type == Constants.TYPE.DOWNLOAD) {
            imgPrev.setVisibility(View.GONE);
            imgNext.setVisibility(View.GONE);
            imgDownload.setEnabled(false);
            imgAddList.setEnabled(false);
            imgDownload.setAlpha(0.2f);
            imgAddList.setAlpha(0.2f);
            imgNext.setEnabled(false);
            imgPrev.setEnabled(false);
            imgNext.setAlpha(0.2f);
            imgPrev.setAlpha(0.2f);
        } else if (type == Constants.TYPE.SERMON || type == Constants.TYPE.PODCAST || type == Constants.TYPE.TRACK) {
            imgPrev.setVisibility(View.GONE);
            imgNext.setVisibility(View.GONE);
            imgNext.setEnabled(false);
            imgPrev.setEnabled(false);
            imgNext.setAlpha(0.2f);
            imgPrev.setAlpha(0.2f);
            // listing_type is the category string sent with download reports and stored with
            // database rows.
            listing_type = type == Constants.TYPE.SERMON ? "Sermon" : type == Constants.TYPE.TRACK ? "Track" : "Podcast";
            if (type == Constants.TYPE.TRACK) {
                imgAddList.setEnabled(false);
                imgAddList.setAlpha(0.2f);
            }
        } else if (type == Constants.TYPE.TEACHING) {
            // Sunday-school lessons act like sermons, with the category "Sunday_School".
            imgPrev.setVisibility(View.GONE);
            imgNext.setVisibility(View.GONE);
            imgNext.setEnabled(false);
            imgPrev.setEnabled(false);
            imgNext.setAlpha(0.2f);
            imgPrev.setAlpha(0.2f);
            listing_type = "Sunday_School";
        } else if (type == Constants.TYPE.SINGING) {
            // Album tracks rebuild the title from the current index, so share text and the info
            // panel follow track changes.
            CurrentPlaying.isLiveStream = false;

            LandingData.SingingsData singingsData = (LandingData.SingingsData) getIntent().getSerializableExtra("data");
            title = singingsData.tracks.get(index_track).track_title;
            // Visible again if an earlier pass hid both arrows.
            if (imgPrev.getVisibility() == View.GONE && imgNext.getVisibility() == View.GONE) {
                imgPrev.setVisibility(View.VISIBLE);
                imgNext.setVisibility(View.VISIBLE);
            }

            // A one-track album gets no arrows at all.
            if (singingsData.tracks.size() == 1) {
                imgPrev.setVisibility(View.GONE);
                imgNext.setVisibility(View.GONE);
                imgNext.setEnabled(false);
                imgPrev.setEnabled(false);
                imgNext.setAlpha(0.2f);
                imgPrev.setAlpha(0.2f);
            }

            // For a four-track album, index 0 dims prev, index 3 dims next, and indexes 1 and 2
            // leave both lit.
            if (index_track == 0) {
                imgPrev.setEnabled(false);
                imgPrev.setAlpha(0.2f);
            } else if (index_track == singingsData.tracks.size() - 1) {
                imgNext.setEnabled(false);
                imgNext.setAlpha(0.2f);
            }

            listing_type = "Singing_Album";
        }

        String amPm = "";

        // listing_type is only ever given string literals in this class, and identical literals
        // are one interned object, so == matches them here.
        if (listing_type == "Sermon" || listing_type == "Sunday_School") {
            // "0" adds " PM", "1" adds " AM", any other value adds nothing after the date.
            if (is_am != null && is_am.equals("0")) {
                amPm = " PM";
            } else if (is_am != null && is_am.equals("1")) {
                amPm = " AM";
            }

            // Same info text for both layouts; only the opener differs, an icon in the custom
            // layout and a "Track Info" label otherwise.
            if (nowplaying) {
                tvServiceTime.setVisibility(View.GONE);
                imgServiceTime.setVisibility(View.VISIBLE);
                tvServiceTimeInfo.setText(title + "\n" + description + "\n" +
                        new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(date) + amPm + "\n" + location);
            } else {
                tvServiceTime.setVisibility(View.VISIBLE);
                tvServiceTime.setText("Track Info");
                tvServiceTimeInfo.setText(title + "\n" + description + "\n" +
                        new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(date) + amPm + "\n" + location);
                imgServiceTime.setVisibility(View.GONE);
            }
        }


        // Live streams show their description as service times, after any track info set above.
        if (CurrentPlaying.isLiveStream) {
            if (nowplaying) {
                tvServiceTime.setVisibility(View.GONE);
                imgServiceTime.setVisibility(View.VISIBLE);
                tvServiceTimeInfo.setText(description);
            } else {
                tvServiceTime.setVisibility(View.VISIBLE);
                tvServiceTime.setText("Service Times");
                tvServiceTimeInfo.setText(description);
                imgServiceTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tears down in reverse of setup: the app's current-activity pointer, the progress loop,
     * delayed posts and the receiver registered in onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GospelTrumpetRadioApp.setCurrentActivity(null);

        timerHandler.removeCallbacks(timerRunnable);
        h.removeCallbacksAndMessages(null);

        // Matches the single registration made in onStart, which receiverRegistered kept from
        // repeating.
        unregisterReceiver(receiver);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The same one-second-delayed refresh of live metadata as in MP.START, so returning to the
     * screen shows the latest stream title and artist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GospelTrumpetRadioApp.setCurrentActivity(this);

        if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) ||
                CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
            h.postDelayed(() -> runOnUiThread(() -> {
                String artist = SharedPref.with(NowPlayingActivity.this).getString("artist", "");
                String desc = SharedPref.with(NowPlayingActivity.this).getString("desc", "");
                if (desc.length() > 0)
                    tvTitle.setText(desc);
                if (artist.length() > 0)
                    tvDesc.setText(artist);
            }), 1000);
        }
    }

    /*
     *  Logs in again with the saved credentials
     *  and refreshes the stored profile.
     * */

    public void callLogin() {

        // The saved "loginData" must be JSON with "email" and "password"; a missing field or bad
        // JSON throws JSONException, caught below, and then no request is sent.
        String login = SharedPref.with(this).getString("loginData", "");
        try {
            JSONObject jsonObject = new JSONObject(login);
            HashMap<String, String> params = new HashMap<>();
            // ANDROID_ID is sent as the device id, tying the login to this device.
            String userId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The email is trimmed and lowercased before sending; the password is only trimmed.
            params.put("email", jsonObject.getString("email").trim().toLowerCase());
            params.put("password", jsonObject.getString("password").trim());
            params.put("device_id", userId);

            RestClient.get().apilogin(params).enqueue(new Callback<Profile>() {

                @Override
                public void onResponse(Response<Profile> response, Retrofit retrofit) {

                    if (response.isSuccess()) {
                        if (response.body().getStatus().equalsIgnoreCase("1")) {

                            Timber.e("Login Response received");

                            // Only a successful response with status "1" replaces the stored
                            // profile; errors leave it unchanged.
                            SharedPref.with(NowPlayingActivity.this).save("profileData", response.body());

                            try {
                                JSONObject resObj = new JSONObject(new Gson().toJson(response.body()));
                                JSONObject jsonObject = resObj.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {

                        try {
                            JSONObject object = new JSONObject(response.errorBody().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.e(t);
                }
            });


        } catch (JSONException error) {
            // Reached when the saved credentials can't be parsed; nothing else happens, and the
            // stored profile stays as it was.
            Log.e("error", "callLogin: " + error);
            error.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    /*
     *  Function to call when user logout from app
     * */

    public void callLogout() {

        // Needs a stored profile with user data; its user_id names the session to end.
        Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", profile.getUserData().user_id);

        RestClient.get().apiLogout(params).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Response<Profile> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().getStatus().equals("1")) {

                    // Notification 1 is cancelled only when a player exists and is idle, before
                    // the player and the service stop.
                    if (CurrentPlaying.simpleExoPlayer != null && !CurrentPlaying.simpleExoPlayer.isPlaying()) {
                        ForegroundService.notificationManager.cancel(1);
                    }
                    CurrentPlaying.stopSimpleExoPlayer();
                    Intent serviceIntent = new Intent(NowPlayingActivity.this, ForegroundService.class);
                    stopService(serviceIntent);

                    // Both preference stores are wiped, the helper's and the "PREFERENCE" file, so
                    // no login, profile or setting survives.
                    SharedPref.with(NowPlayingActivity.this).removeAll();

                    // apply() writes in the background; the cleared values are visible in memory
                    // at once, before MainActivity starts.
                    SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();

                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back can't
                    // return to screens of the signed-out user.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(NowPlayingActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(NowPlayingActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * Function to check user is banned or not
     * */

    private void checkBanned() {
        // Repeats the registration check so the method is safe to call from anywhere; unregistered
        // users have no profile to check.
        if (!SharedPref.with(this).isRegister()) return;
        // Uses the profile field read at construction, not the response of callLogin, which may
        // still be on its way.
        boolean isBanned = this.profile.getUserData().getbanned();

        if (isBanned) {
            bannedAlert();
        }
    }

    /*
     * This function shown banned alert to logout from app
     * */

    public void bannedAlert() {
        // Shows a ban notice whose two buttons both end in callLogout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.loggedout);
        builder.setMessage(R.string.banned);
        // Not cancelable, so Back or an outside tap can't close it; the user must pick one of the
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callLogout();
            }
        });
        // Help opens an email compose screen with a preset subject, then logs out right away
        // without waiting for the mail app.
        builder.setNegativeButton(R.string.Help, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:support@radio-share.example" +
                        "?Subject=Need help with Gospel Trumpet App on Android"));
                startActivity(intent);
                callLogout();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
