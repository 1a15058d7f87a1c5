/*
 * Runs the main screen: a four-page pager kept in step with a custom tab bar, a mini player bar
 * that mirrors the shared CurrentPlaying state, and account and update checks for registered
 * users. onCreate refreshes the login, checks ban and version, and applies language, sort and
 * theme before inflating the layout. It then wires the views and registers a receiver for player
 * broadcasts. onResume redraws the bar, relaunches on a theme mismatch, rechecks the ban and keeps
 * the foreground service in step. State is shared through static CurrentPlaying fields and
 * SharedPref keys.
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
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.galvatro.app.GospelTrumpetRadioApp;
import com.galvatro.fragement.LibraryFragement;
import com.galvatro.fragement.LiveFragment;
import com.galvatro.fragement.RadioFragment;
import com.galvatro.fragement.WebFragment;
import com.galvatro.object.LandingData;
import com.galvatro.object.Profile;
import com.galvatro.service.ForegroundService;
import com.galvatro.utils.Constants;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

/**
 * Owns the tabbed home UI and the mini player bar. The theme is chosen once in onCreate, so a
 * changed dark setting is applied by relaunching the activity rather than re-theming it.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Process-wide flags: dark holds the theme chosen in onCreate, and check becomes true three
     * seconds after callLogin runs, whether or not a login request was sent.
     */
    public static Boolean dark = false, check = false;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView settingImageView, searchImageView;
    SearchView searchView;
    /**
     * Static text shared across instances. currentVersionName is copied from
     * SharedPref.versionName when the class loads and needs at least three dot-separated numbers
     * for checkUpdate. releasenotes must split on '-' into at least four parts for the update
     * dialogs. seen and currentdate use the dd-MM-yyyy form.
     */
    public static String currentVersionName = SharedPref.versionName, releasenotes, updateSeen, seen, currentdate;
    LibraryFragement libraryFragement = new LibraryFragement();
    /**
     * Read from stored preferences when the activity object is built, before onCreate. callLogin
     * saves a new profile asynchronously but does not refresh this field, so checkBanned and
     * checkUpdate in this instance see the earlier copy.
     */
    Profile profile = SharedPref.with(HomeActivity.this).getObject("profileData", Profile.class);

    ImageView imgPause, ivReplay30;
    TextView btnSubscribe;
    TextView tvTitle, tvDesc,tvInfo1, tvInfo2;
    private LinearLayout playingContentLayout;
    private Toolbar toolbar;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity, including while it is in the background.
     */
    MyReceiver receiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives sortby a value before anything reads it; checkLangs below overwrites it from the
        // stored sort flag either way.
        if (SharedPref.sortby == null) {
            SharedPref.sortby = "1";
        }
        FastSave.init(getApplicationContext());
        // Only registered users get these steps: refresh the stored profile, then show the ban
        // dialog or an update prompt based on the profile field. The login request is
        // asynchronous, so these checks do not wait for its reply.
        if (SharedPref.with(HomeActivity.this).isRegister()) {
            callLogin();
            checkBanned();
            if (profile.getUserData().getReleaseNotes() != null) {
                releasenotes = profile.getUserData().getReleaseNotes();
                checkUpdate();
            }
        }
        checkLangs();
        // The theme must be set before setContentView to apply to the inflated views. onResume
        // compares the applied theme with the stored setting again and relaunches if they differ.
        dark = SharedPref.with(HomeActivity.this).getBoolean("dark", false);
        if (dark) {
            setTheme(R.style.AppDarkTheme);
            dark = true;
        } else {
            setTheme(R.style.AppTheme);
            dark = false;
        }
        setContentView(R.layout.activity_home);
        // The pager gets its four fragments here. The tabs added below must stay in the same
        // order, because tab position and page index are used interchangeably.
        setupViewPager(viewPager = (ViewPager) findViewById(R.id.viewpager));

        imgPause = findViewById(R.id.imgPause);
        tvTitle = findViewById(R.id.tvTitle);
        tvDesc = findViewById(R.id.tvDesc);
        ivReplay30 = findViewById(R.id.ivReplay30);
        btnSubscribe = findViewById(R.id.btnSubscribe);

        // Toggles on the shared player's current state and swaps the icon before calling pause or
        // play. The icon is also set by broadcasts and by showPlayingBar, so all three must use
        // the same play and pause drawables.
        imgPause.setOnClickListener(v -> {
            if (CurrentPlaying.getInstance(HomeActivity.this).isPlaying()) {
                imgPause.setImageResource(R.drawable.icon_play);
                CurrentPlaying.getInstance(HomeActivity.this).pause();
            } else {
                imgPause.setImageResource(R.drawable.icon_pause);
                CurrentPlaying.getInstance(HomeActivity.this).play();
            }
        });
        ivReplay30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks back 30000 ms from the current position; for example, at 45000 ms it seeks
                // to 15000 ms. It reads the static player directly, so a player must exist, and
                // showPlayingBar shows this bar only when one does.
                int currentTrackTime = (int) CurrentPlaying.simpleExoPlayer.getCurrentPosition() - 30000;
                CurrentPlaying.simpleExoPlayer.seekTo(currentTrackTime);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Tab order is library, radio, live, web, matching the fragment order in setupViewPager.
        tabLayout.addTab(tabLayout.newTab().setCustomView(getLayoutInflater().inflate(R.layout.tab_library, null)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getLayoutInflater().inflate(R.layout.tab_radio, null)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getLayoutInflater().inflate(R.layout.tab_live, null)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getLayoutInflater().inflate(R.layout.tab_web, null)));
        // Links both directions: a swipe moves the tab indicator through this listener, and a tap
        // moves the pager in onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("pos", "onTabSelected: " + tab.getPosition());
                // Passing false jumps without a scroll animation. Each custom tab view must
                // contain titleTextView and iconImageView, since both are cast and used without
                // checks.
                viewPager.setCurrentItem(tab.getPosition(), false);
                TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.titleTextView);
                LinearLayout tabImageView = (LinearLayout) tab.getCustomView().findViewById(R.id.iconImageView);

                // The selected tab is drawn fully opaque and an unselected one at 0.65, so a tab
                // dims when another is picked.
                tabTextView.setAlpha(1f);
                tabImageView.setAlpha(1f);

                if (tab.getPosition() == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
                    String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.titleTextView);
                LinearLayout tabImageView = (LinearLayout) tab.getCustomView().findViewById(R.id.iconImageView);

                // Uses the same two views as onTabSelected; 0.65 is the dimmed level that
                // selection restores to 1.
                tabTextView.setAlpha(0.65f);
                tabImageView.setAlpha(0.65f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        settingImageView = (ImageView) findViewById(R.id.settingImageView);
        searchImageView = (ImageView) findViewById(R.id.searchImageView);
        playingContentLayout=findViewById(R.id.playingContentLayout);

        // Trial users lose the search icon. INVISIBLE keeps its layout space, unlike GONE.
        if (SharedPref.with(this).isTrial()) {
            searchImageView.setVisibility(View.INVISIBLE);
        } else {
            searchImageView.setVisibility(View.VISIBLE);
        }

        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        searchView = findViewById(R.id.searchView);
        // On submit the query is cleared, the view is hidden and the keyword is sent as a "search"
        // broadcast to whatever listens for it. Returning false leaves the SearchView's default
        // submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Toast.makeText(HomeActivity.this, "submit tapped: "+query, Toast.LENGTH_SHORT).show();
                searchView.setQuery("", false);
                searchView.setVisibility(View.GONE);

                Intent intent1 = new Intent();
                intent1.setAction("search");
                intent1.putExtra("keyword", query);
                sendBroadcast(intent1);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // The icon opens SearchActivity instead of the inline searchView; the inline view is only
        // hidden, on submit.
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // Opens the full player with the object that matches PlayingType, so NowPlayingActivity
        // can rebuild its screen. Live streams and online radio share one liveStream object.
        // Singing albums pass the static album plus its track index. Any other type sends only the
        // playing flag.
        playingContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nowPlayingIntent = new Intent(getApplicationContext(), NowPlayingActivity.class);
                nowPlayingIntent.putExtra("playing",true);
                if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) ||
                        CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                    nowPlayingIntent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).liveStream);
                } else {
                    if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Track.toString())) {
                        nowPlayingIntent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).trackData);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
                        nowPlayingIntent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).sermonsData);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
                        nowPlayingIntent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
                        nowPlayingIntent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).podcastsData);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                        nowPlayingIntent.putExtra("data", CurrentPlaying.singingsData);
                        nowPlayingIntent.putExtra("index", CurrentPlaying.currentIndex);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Playlist.toString())) {
                        nowPlayingIntent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).playData);
                    }
                }
                startActivity(nowPlayingIntent);

            }
        });

        settingImageView.setVisibility(View.VISIBLE);

        // IntentFilter action matching is exact, so senders must use these spellings even though
        // MyReceiver compares actions ignoring case.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MP.PAUSE");
        intentFilter.addAction("MP.START");
        intentFilter.addAction("MP.STOP");
        intentFilter.addAction("TITLE_CHANGED");
        intentFilter.addAction("MP.END");
        receiver = new MyReceiver();
        // Each onCreate registers its own receiver. A theme relaunch creates a new instance with a
        // new receiver, while the finished instance unregisters its receiver in onDestroy.
        registerReceiver(receiver, intentFilter);

    }


    /**
     * Re-sends the stored credentials to refresh the profile. loginData must be a JSON object with
     * email and password; the email is trimmed and lowercased, and the password is only trimmed.
     * An empty or malformed value throws JSONException, which is logged and skips the request. A
     * reply with status "1" replaces the stored profileData; other statuses, error bodies and
     * network failures leave it unchanged.
     */
    public void callLogin() {
        String loginData = SharedPref.with(HomeActivity.this).getString("loginData", "");
        JSONObject profileJSon = null;
        try {
            profileJSon = new JSONObject(loginData);
            final HashMap<String, String> hashMap = new HashMap<>();
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            hashMap.put("email", profileJSon.getString("email").trim().toLowerCase());
            hashMap.put("password", profileJSon.getString("password").trim());
            RestClient.get().apilogin(hashMap).enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Response<Profile> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                            Timber.e("Login Response: " + new Gson().toJson(response.body()));
                            SharedPref.with(HomeActivity.this).save("profileData", response.body());
                        }
                    } else {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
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
        } catch (JSONException e) {
            Log.e("error", "callLogin: " + e.toString());
            e.printStackTrace();
        }
        // Posted in every case, even when the JSON failed, on the looper of the calling thread,
        // which is the main thread from onCreate; the flag flips three seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                check = true;
            }
        }, 3000);
    }

    /**
     * Adds four pages in tab order: library, radio, live and web. The tabs are built with custom
     * views and do not take these titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new LibraryFragement(), "One");
        adapter.addFragment(new RadioFragment(), "One");
        adapter.addFragment(new LiveFragment(), "One");
        adapter.addFragment(new WebFragment(), "One");

        viewPager.setAdapter(adapter);
    }

    /**
     * Holds fragments created up front in two parallel lists, and getItem returns the stored
     * instance. Pages must be added in the same order as the tabs, and both lists grow together so
     * a position indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }


    /**
     * Runs each time the screen returns: refresh the bar first, then check theme, ban and
     * notification state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showPlayingBar();
        // The themename attribute names the theme this instance was created with. Comparing it
        // with the stored flag detects a setting that no longer matches.
        boolean isDark = SharedPref.with(HomeActivity.this).getBoolean("dark", false);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.themename, typedValue, true);
        // Restart the activity when the applied theme no longer matches the stored setting
        if (typedValue.string.equals("MainTheme") && isDark || (typedValue.string.equals("DarkTheme") && !isDark)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
        // Rechecks the ban against the profile field read when this instance was built.
        if (SharedPref.with(HomeActivity.this).isRegister()) {
            checkBanned();
        }
        // Once a playback notification has been created, keep it current: update the running
        // service's metadata, or start the service as a foreground service if no instance is
        // running.
        if (SharedPref.with(this).getBoolean("isNotificationCreated", false)) {
            if (ForegroundService.getInstance() != null) {
                ForegroundService.getInstance().updateMediaSessionMetadata();
            } else {
                ContextCompat.startForegroundService(HomeActivity.this, new Intent(HomeActivity.this, ForegroundService.class));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows the bar only when the shared player exists and fills it according to PlayingType; with
     * no player it hides the bar. Any text a branch does not set keeps its previous value.
     */
    private void showPlayingBar() {
        if (CurrentPlaying.simpleExoPlayer != null) {
            playingContentLayout.setVisibility(View.VISIBLE);
            // Two separate isPlaying checks pick the icon: pause while playing, play otherwise.
            if(CurrentPlaying.getInstance(HomeActivity.this).isPlaying()){
                imgPause.setImageResource(R.drawable.icon_pause);
            } if(!CurrentPlaying.getInstance(HomeActivity.this).isPlaying()){
                imgPause.setImageResource(R.drawable.icon_play);
            }

            if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) ||
                    CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                // Live and radio text comes from the stored desc and artist preferences rather
                // than the liveStream object. Empty values leave the current text in place.
                String tvInfo1Str = SharedPref.with(this).getString("desc", "");
                String tvInfo2Str = SharedPref.with(this).getString("artist", "");
                if (tvInfo1Str.length() > 0) {
                    tvTitle.setText(tvInfo1Str);
                }
                if (tvInfo2Str.length() > 0) {
                    tvDesc.setText(tvInfo2Str);
                }
            } else {
                if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
                    tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).sermonsData.title);
                    // Two or more artists are shown as the first two joined by " & "; for example,
                    // artists A, B and C give "A & B". Otherwise the first artist is used, so the
                    // list needs at least one entry.
                    if (CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.size() >= 2) {
                        String str1 = CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.get(0).name;
                        String str2 = CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.get(1).name;
                        tvDesc.setText(str1 + " & " + str2);
                    } else {
                        tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.get(0).name);

                    }
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
                    tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.title);
                    if (CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.size() >= 2) {
                        String str1 = CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.get(0).name;
                        String str2 = CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.get(1).name;
                        tvDesc.setText(str1 + " & " + str2);
                    } else {
                        tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.get(0).name);
                    }
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
                    tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).podcastsData.title);
                    tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).podcastsData.artists.get(0).name);
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                    // Guarded by the album being set. The title is the track at currentIndex,
                    // which must be within the track list.
                    if (CurrentPlaying.singingsData != null) {
                        tvTitle.setText(CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                        tvDesc.setText(CurrentPlaying.singingsData.artists.get(0).name);
                    }
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Playlist.toString())) {
                    tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).playData.title);
                    // The playlist description is set only when artist_list is present and
                    // non-empty; otherwise tvDesc keeps its earlier text.
                    if (CurrentPlaying.getInstance(HomeActivity.this).playData.artist_list != null) {
                        if (CurrentPlaying.getInstance(HomeActivity.this).playData.artist_list.size() != 0)
                            tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).playData.artist_list.get(0).name);
                    }
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Track.toString())) {
                    tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).trackData.track_title);
                    tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).trackData.album_title);
                }
            }
        } else {
            playingContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies player broadcasts to this activity's bar. TITLE_CHANGED and pause are independent
     * checks, while stop, end and start form one chain, so one intent triggers at most one of
     * those three.
     */
    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {
            Log.e("registered", "== ");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("HomeActity", "onReceive:");

            if (action.equals("TITLE_CHANGED")) {
                // Limits the title to one line before showing the broadcast title.
                tvTitle.setLines(1);
                tvTitle.setText(intent.getStringExtra("title"));
            }
            // Matched ignoring case, so the registered "MP.PAUSE" action is caught by "mp.pause".
            // This check is separate from the chain below, so a pause never stops the other
            // branches from being checked.
            if (action.equalsIgnoreCase("mp.pause")) {
                imgPause.setImageResource(R.drawable.icon_play);
            }
            if (action.equalsIgnoreCase("mp.stop")) {
                // Stop asks CurrentPlaying to stop the shared player, resets the icon and hides
                // the bar.
                CurrentPlaying.stopSimpleExoPlayer();
                imgPause.setImageResource(R.drawable.icon_play);
                playingContentLayout.setVisibility(View.GONE);
            } else if (action.equalsIgnoreCase("mp.end")) {
                // Only singing albums continue to the next track, and the type is compared exactly
                // here, unlike the case-insensitive checks elsewhere. With five tracks, index 2 is
                // not last (4 != 2), so playback moves on; index 4 is the last, so the bar is
                // hidden.
                if (CurrentPlaying.PlayingType.equals(Constants.Strings.Singing_album.toString())) {
                    if (CurrentPlaying.singingsData.tracks.size() - 1 != CurrentPlaying.currentIndex) {
                        Log.e("home mp.end", "index =" + CurrentPlaying.currentIndex);
                        // The index is advanced and the next track started here only when the app
                        // reports no current activity. Otherwise only the bar text and icon are
                        // updated from the current index.
                        if (GospelTrumpetRadioApp.getCurrentActivity() == null) {
                            CurrentPlaying.currentIndex++;
                        }
                        int currentIndex = CurrentPlaying.currentIndex;
                        Log.e("home mp.end after", "index =" + CurrentPlaying.currentIndex);
                        tvTitle.setText(CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                        tvDesc.setText(CurrentPlaying.singingsData.artists.get(0).name);
                        imgPause.setImageResource(R.drawable.icon_pause);
                        LandingData.SingingsData singingsData=CurrentPlaying.singingsData;
                        if (GospelTrumpetRadioApp.getCurrentActivity() == null) {
                            // The "data" preference picks the stream: true uses ogg_url and false
                            // uses flac_url. Image, title and first artist come from the album.
                            CurrentPlaying.initSimpleExoPlayer(SharedPref.with(context).getBoolean("data", false) ? singingsData.tracks.get(currentIndex).ogg_url :
                                            singingsData.tracks.get(currentIndex).flac_url,
                                    singingsData.image,
                                    singingsData.tracks.get(currentIndex).track_title,
                                    singingsData.artists.get(0).name);
                        }
                    } else {
                        imgPause.setImageResource(R.drawable.icon_play);
                        playingContentLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Any other type ends in the same way: play icon and hidden bar.
                    imgPause.setImageResource(R.drawable.icon_play);
                    playingContentLayout.setVisibility(View.GONE);
                }
            }
            else if (action.equalsIgnoreCase("mp.start")) {
                // Start always shows the bar with the pause icon, then fills the text in the same
                // way as showPlayingBar does for each PlayingType.
                playingContentLayout.setVisibility(View.VISIBLE);
                imgPause.setImageResource(R.drawable.icon_pause);
                if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) ||
                        CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                    // Live and radio here read the liveStream object's title and description, not
                    // the stored preferences used in showPlayingBar.
                    tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).liveStream.title);
                    tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).liveStream.description);
                } else {
                    if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
                        intent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).sermonsData);
                        tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).sermonsData.title);
                        if (CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.size() >= 2) {
                            String str1 = CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.get(0).name;
                            String str2 = CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.get(1).name;
                            tvDesc.setText(str1 + " & " + str2);
                        } else {
                            tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).sermonsData.artists.get(0).name);
                        }
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
                        intent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData);
                        tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.title);
                        if (CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.size() >= 2) {
                            String str1 = CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.get(0).name;
                            String str2 = CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.get(1).name;
                            tvDesc.setText(str1 + " & " + str2);
                        } else {
                            tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).sundaySchoolsData.artists.get(0).name);
                        }
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
                        intent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).podcastsData);
                        tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).podcastsData.title);
                        tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).podcastsData.artists.get(0).name);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                        // There is no null check on the album here, so a start broadcast for this
                        // type needs singingsData set and currentIndex within its tracks.
                        tvTitle.setText(CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                        tvDesc.setText(CurrentPlaying.singingsData.artists.get(0).name);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Playlist.toString())) {
                        intent.putExtra("data", CurrentPlaying.getInstance(HomeActivity.this).playData);
                        tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).playData.title);
                        if (CurrentPlaying.getInstance(HomeActivity.this).playData.artist_list != null) {
                            if (CurrentPlaying.getInstance(HomeActivity.this).playData.artist_list.size() != 0)
                                tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).playData.artist_list.get(0).name);
                        }
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Track.toString())) {
                        tvTitle.setText(CurrentPlaying.getInstance(HomeActivity.this).trackData.track_title);
                        tvDesc.setText(CurrentPlaying.getInstance(HomeActivity.this).trackData.album_title);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without this call the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the profile field read at construction. A banned user gets the non-cancelable dialog,
     * and both of its buttons end in logout.
     */
    private void checkBanned() {
        if (SharedPref.with(HomeActivity.this).isRegister()) {
            if (profile.getUserData().getbanned()) {
                bannedAlert();
            }
        }
    }

    /**
     * Same pattern for unverified users: a false verified flag shows the verify dialog.
     */
    private void checkVerified() {
        if (SharedPref.with(HomeActivity.this).isRegister()) {
            if (!profile.getUserData().verified) {
                verified();
            }
        }
    }


    /**
     * Non-cancelable, so the user must choose: OK logs out, and help opens a support email draft
     * and then logs out as well.
     */
    private void verified() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.verify_title);
        builder.setMessage(R.string.verified);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callLogout();
            }
        });
        builder.setNegativeButton(R.string.getHelp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                // A mailto URI with a subject opens a mail app through ACTION_VIEW. Logout starts
                // right after, without waiting for the mail app.
                emailIntent.setData(Uri.parse("mailto:" + "support@helpdesk.example?Subject=Need help with Gospel Trumpet App on Android"));
                HomeActivity.this.startActivity(emailIntent);
                callLogout();
            }
        });
        // Get the AlertDialog from create()
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs out on the server with the user_id from the stored profile, read fresh here rather than
     * from the field. Only a successful reply with status "1" clears local state; any other reply
     * or a failure shows a toast and keeps the user signed in.
     */
    private void callLogout() {
        Profile profile = SharedPref.with(HomeActivity.this).getObject("profileData", Profile.class);
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", profile.getUserData().user_id);
        RestClient.get().apiLogout(hashMap).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Response<Profile> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().getStatus().equals("1")) {
                    // Notification 1 is cancelled only when a player exists and is not playing.
                    // The player and service are stopped in every success case.
                    if (CurrentPlaying.simpleExoPlayer != null && !CurrentPlaying.simpleExoPlayer.isPlaying())
                        ForegroundService.notificationManager.cancel(1);
                    CurrentPlaying.stopSimpleExoPlayer();
                    HomeActivity.this.stopService(new Intent(HomeActivity.this, ForegroundService.class));
                    // Both the SharedPref store and the PREFERENCE file are cleared, so no login,
                    // profile or settings carry into the next session.
                    SharedPref.with(HomeActivity.this).removeAll();

                    SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();

                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot
                    // return here. The zero transition hides the switch.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(HomeActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(HomeActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compares the server's Android version with currentVersionName, part by part. A newer major
     * or minor version shows the critical dialog each time this runs. A newer patch shows the
     * optional dialog only when the stored day is more than two days old. A missing part, a
     * non-number, an unparsable date or a throw while building a dialog lands in the empty catch
     * and shows nothing.
     */
    private void checkUpdate() {
        try {
            if (profile.getUserData().getReleaseNotes() != null) {
                if (profile.getUserData().getAndVersion() != null) {
                    // Today and the stored seen day both use dd-MM-yyyy and are parsed back with
                    // this format to count days. The difference is divided by one day and rounded:
                    // a seen day three days ago gives 3, which passes the "> 2" test, while
                    // exactly two days gives 2 and does not.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    currentdate = df.format(new Date());
                    // When "updateSeenOn" was never stored, this falls back to the fixed default
                    // day.
                    seen = SharedPref.with(HomeActivity.this).getString("updateSeenOn", "05-05-2021");
                    // Compare major, minor and patch parts of the server version with the installed one
                    String tempfetchedVersion[] = profile.getUserData().getAndVersion().split("\\.");
                    String tempcurrentVersion[] = currentVersionName.split("\\.");
                    // Examples: server 2.0.0 against installed 1.9.5 is critical by major; 1.5.0
                    // against 1.4.9 is critical by minor; 1.4.3 against 1.4.2 is a patch and goes
                    // to the day check; 1.4.2 against 1.4.2 shows nothing.
                    if (Integer.parseInt(tempfetchedVersion[0]) > Integer.parseInt(tempcurrentVersion[0]))
                        criticalAlert();
                    else if (Integer.parseInt(tempfetchedVersion[0]) == Integer.parseInt(tempcurrentVersion[0])
                            && Integer.parseInt(tempfetchedVersion[1]) > Integer.parseInt(tempcurrentVersion[1]))
                        criticalAlert();
                    else if (Integer.parseInt(tempfetchedVersion[0]) == Integer.parseInt(tempcurrentVersion[0])
                            && Integer.parseInt(tempfetchedVersion[1]) == Integer.parseInt(tempcurrentVersion[1])
                            && Integer.parseInt(tempfetchedVersion[2]) > Integer.parseInt(tempcurrentVersion[2])) {
                        // Offered again once more than two days have passed since the stored day.
                        if (Math.round((df.parse(currentdate).getTime() - df.parse(seen).getTime()) / (double) DateUtils.DAY_IN_MILLIS) > 2)
                            setAlert();
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Non-cancelable ban notice. OK logs out, and help opens a support email draft and then logs
     * out too, so both paths sign the account out once the server confirms.
     */
    private void bannedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.loggedout);
        builder.setMessage(R.string.banned);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callLogout();
            }
        });
        builder.setNegativeButton(R.string.Help, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("mailto:" + "support@helpdesk.example?Subject=Need help with Gospel Trumpet App on Android"));
                HomeActivity.this.startActivity(i);
                callLogout();
            }
        });
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Optional update prompt. The day is saved as updateSeenOn before the message is built, so the
     * two-day wait restarts even when the notes have fewer than four dash-separated parts and
     * indexing throws. Yes opens the update page; no only shows a toast.
     */
    private void setAlert() {
        updateSeen = currentdate;
        // Release notes are split on '-'; for example, "a-b-c-d" gives four bullet lines. Parts
        // after the fourth are not shown.
        final String[] splittedstring = releasenotes.split("[-]");
        String updateString = getResources().getString(R.string.new_version);
        String yesString = getResources().getString(R.string.yes);
        String noString = getResources().getString(R.string.no);
        SharedPref.with(HomeActivity.this).save("updateSeenOn", updateSeen);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_update_avail);
        builder.setMessage(updateString + "\n\n*" + splittedstring[0] + "\n*" + splittedstring[1] + "\n*" + splittedstring[2] + "\n*" + splittedstring[3] + "\n\nWould you like to update now?");
        builder.setCancelable(false);
        builder.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent l = new Intent(Intent.ACTION_VIEW);
                l.setData(Uri.parse("https://updates.example/share.php"));
                startActivity(l);
            }
        });
        builder.setNegativeButton(noString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(HomeActivity.this, R.string.update_toast, Toast.LENGTH_LONG).show();
            }
        });
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps the stored language label to SharedPref.lang using substring checks in order, so a
     * label containing All or Select wins over English or Spanish. A label matching none leaves
     * SharedPref.lang unchanged.
     */
    private void checkLangs() {
        if (SharedPref.with(HomeActivity.this).getString("langSelected", "All").contains("All") ||
                SharedPref.with(HomeActivity.this).getString("langSelected", "All").contains("Select")) {
            SharedPref.lang = "1,9,10,2";
        } else if (SharedPref.with(HomeActivity.this).getString("langSelected", "All").contains("English")) {
            SharedPref.lang = "1,0,0,0";
        } else if (SharedPref.with(HomeActivity.this).getString("langSelected", "All").contains("Spanish")) {
            SharedPref.lang = "2,0,0,0";
        }

        // The stored sort flag defaults to true, which sets sortby to "2"; false sets "1".
        if (SharedPref.with(HomeActivity.this).getBoolean("sort", true)) {
            SharedPref.sortby = "2";
        } else {
            SharedPref.sortby = "1";
        }
    }

    /**
     * Required-update dialog: non-cancelable, with only the get-update button, which opens the
     * update page. It also stores today as updateSeenOn and needs the same four-part release notes
     * as setAlert.
     */
    private void criticalAlert() {
        final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        // Like setAlert, this stores the day as dd-MM-yyyy.
        updateSeen = df.format(new Date());
        final String[] splittedstring = releasenotes.split("[-]");
        String criticalUpdate = getResources().getString(R.string.critical_update);
        String updateString = getResources().getString(R.string.new_version);
        SharedPref.with(HomeActivity.this).save("updateSeenOn", updateSeen);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.update_required);
        builder.setMessage(updateString + "\n\n*" + splittedstring[0] + "\n*" + splittedstring[1] + "\n*" + splittedstring[2] + "\n*" + splittedstring[3] + "\n\n" + criticalUpdate);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.get_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent l = new Intent(Intent.ACTION_VIEW);
                l.setData(Uri.parse("https://updates.example/share.php"));
                startActivity(l);
            }
        });
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A user whose stored profile has a non-empty subscription_id never reaches
     * super.onBackPressed, so the activity stays and only the home screen comes up. Without a
     * profile or subscription, super runs first and the home intent is still started afterward.
     */
    @Override
    public void onBackPressed() {
        Profile profile = SharedPref.with(HomeActivity.this).getObject("profileData", Profile.class);
        if (profile == null || profile.getUserData().subscription_id == null
                || profile.getUserData().subscription_id.isEmpty()) {
            super.onBackPressed();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
