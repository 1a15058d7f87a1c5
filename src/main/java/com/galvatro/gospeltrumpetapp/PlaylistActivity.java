/*
 * Shows either a singing album's detail or a user playlist's contents, choosing the mode from the
 * runtime type of the "data" intent extra, and lists the entries in a RecyclerView through
 * PlaylistAdapter. In singing mode the header and adapter are filled from an apiSingingDetail
 * response. In playlist mode the header comes straight from the extra and the rows from
 * apiAllPlayListContent. A mini player bar reads static state shared through CurrentPlaying; it is
 * redrawn in onResume and on broadcasts received between onStart and onStop. Playlists whose
 * user_id is not "1" also offer renaming and deleting through RestClient.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.adapter.PlaylistAdapter;
import com.galvatro.object.LandingData;
import com.galvatro.object.PlayListsContent;
import com.galvatro.object.PlaylistsData;
import com.galvatro.object.Profile;
import com.galvatro.object.SingItem;
import com.galvatro.object.SingingData;
import com.galvatro.utils.Constants;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PlaylistActivity extends AppCompatActivity {

    private ImageView backImageView;
    TextView tvTitle, tvCreation, tvTrackCount, tvEdit, tvDelete;
    private ImageView img, ivReplay30;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private RecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;
    ImageView imgPause;
    TextView tvTitle1, tvDesc;
    LinearLayout playingContentLayout;
    /**
     * Filled only by the loadSingingDetail response, so it stays null in playlist mode and until
     * that response arrives.
     */
    LandingData.SingingsData singingsData;
    /**
     * Built in onCreate, registered in onStart and unregistered in onStop, so the bar only follows
     * broadcasts while the activity is visible.
     */
    BroadcastReceiver receiver;
    EditText etName;

    /**
     * Starts false with the name field disabled and flips on every edit tap. Its value is copied
     * into playlistAdapter.isEdit so the rows can redraw for the current mode.
     */
    boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen from the "dark" preference before setContentView, because views
        // inflated afterwards use whatever theme is set at that moment.
        SharedPref sharedPref = SharedPref.with(this);
        if (sharedPref.getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_playlist);

        etName = findViewById(R.id.etName);
        // The name field starts read-only, and only the edit toggle below enables it.
        etName.setEnabled(false);
        tvTitle = findViewById(R.id.tvTitle);
        tvCreation = findViewById(R.id.tvCreation);
        tvTrackCount = findViewById(R.id.tvTrackCount);
        tvEdit = findViewById(R.id.tvEdit);
        tvDelete = findViewById(R.id.tvDelete);
        img = findViewById(R.id.img);
        ivReplay30 = findViewById(R.id.ivReplay30);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        List<SingItem> items = new ArrayList<SingItem>();
        SingItem singItem = new SingItem();
        singItem.setId(1);
        singItem.setTitle("The Gospel Day");
        singItem.setSubtitle("West Milton September");
        for (int i = 0; i < 10; i++) {
            items.add(singItem);
        }

        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivReplay30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewinds by subtracting 30 * 1000 ms from the shared player's position, so a
                // position of 45000 ms seeks to 15000 ms.
                int position = (int) (CurrentPlaying.simpleExoPlayer.getCurrentPosition()-30*1000);
                CurrentPlaying.simpleExoPlayer.seekTo(position);
            }
        });

        // 0 marks singing mode and 1 marks playlist mode. The value is passed to the
        // PlaylistAdapter constructor below so the adapter knows which kind of rows it shows.
        int type = 0;
        // Only a LandingData.SingingsData extra selects singing mode. Any other extra value is
        // cast to PlaylistsData.PlayList in the else branch.
        if (getIntent().getSerializableExtra("data") instanceof LandingData.SingingsData) {
            //singing
            type = 0;
            loadSingingDetail();
            tvEdit.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            // TYPE_NULL stops the keyboard from editing the field, which shows the album
            // description in this mode. Edit and delete are hidden as well.
            etName.setInputType(InputType.TYPE_NULL);

        } else {
            //playlist
            type = 1;
            PlaylistsData.PlayList playList = (PlaylistsData.PlayList) getIntent().getSerializableExtra("data");

            // Stores the header image URL under "current_image_url". loadSingingDetail writes the
            // same key, so the value reflects the most recently loaded screen.
            SharedPref.with(this).save("current_image_url",playList.img);
            Glide.with(PlaylistActivity.this).load(playList.img).into(img);
            tvTitle.setText(playList.playlist_name);
            tvTitle.setVisibility(View.GONE);
            tvCreation.setText(playList.date_of_creation);
            etName.setText(playList.playlist_name);
            // The track count is cleared in playlist mode, because only the singing path fills it.
            tvTrackCount.setText("");

            // Playlists with user_id "1" get no edit or delete buttons. Every other owner id shows
            // both.
            if (playList.user_id.equals("1"))
            {
                tvEdit.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
            } else {
                tvEdit.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.VISIBLE);
            }

            loadAllPlaylistContent();
        }

        // The adapter starts with an empty list. The loaders started above answer asynchronously
        // and write into playlistAdapter, so it must be assigned before this method returns.
        playlistAdapter = new PlaylistAdapter(new ArrayList<>(), PlaylistActivity.this, type);
        recyclerView.setAdapter(playlistAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        imgPause = findViewById(R.id.imgPause);
        tvTitle1 = findViewById(R.id.tvTitle1);
        tvDesc = findViewById(R.id.tvDesc);
        playingContentLayout = findViewById(R.id.playingContentLayout);


        // The "mp.*" actions are compared with equalsIgnoreCase, which lets the upper-case actions
        // registered in onStart match them. "TITLE_CHANGED" uses an exact comparison.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.e("playlistActivity", "onReceive: ." + action);
                if (action.equals("TITLE_CHANGED")) {
                    tvTitle1.setText(intent.getStringExtra("title"));
                }

                // On stop, the icon is reset and the shared player stopped, then the bar is
                // hidden.
                if (action.equalsIgnoreCase("mp.stop")) {
                    imgPause.setImageResource(R.drawable.icon_play);
                    CurrentPlaying.stopSimpleExoPlayer();
                    playingContentLayout.setVisibility(View.GONE);
                } else if (action.equalsIgnoreCase("mp.end")) {
                    // After a track ends, the bar keeps the pause icon only for a singing album
                    // that is not on its last index. With 5 tracks, index 2 keeps it shown (4 !=
                    // 2), while index 4 shows the play icon and hides the bar.
                    if (CurrentPlaying.PlayingType.equals(Constants.Strings.Singing_album.toString()) && ((CurrentPlaying.singingsData.tracks.size() - 1) != CurrentPlaying.currentIndex)) {
                        imgPause.setImageResource(R.drawable.icon_pause);
                    } else {
                        imgPause.setImageResource(R.drawable.icon_play);
                        playingContentLayout.setVisibility(View.GONE);
                    }
                }
                // The pause/start checks form a second chain after stop/end. Each action string
                // matches at most one branch across both chains.
                if (action.equalsIgnoreCase("mp.pause")) {
                    imgPause.setImageResource(R.drawable.icon_play);
                } else if (action.equalsIgnoreCase("mp.start")) {
                    playingContentLayout.setVisibility(View.VISIBLE);
                    imgPause.setImageResource(R.drawable.icon_pause);

                    // On start, the bar is shown and its text is filled from whichever
                    // CurrentPlaying field matches PlayingType. Live stream and radio show the
                    // stream description, a track shows its album title, and the other types show
                    // their first artist's name. A playlist changes the description only when
                    // artist_list is non-empty, otherwise the old text stays.
                    if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) || CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                        tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).liveStream.title);
                        tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).liveStream.description);
                    } else {
                        if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
                            tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sermonsData.title);
                            tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sermonsData.artists.get(0).name);
                        } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
                            tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sundaySchoolsData.title);
                            tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sundaySchoolsData.artists.get(0).name);
                        } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
                            tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).podcastsData.title);
                            tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).podcastsData.artists.get(0).name);
                        } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                            tvTitle1.setText(CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                            tvDesc.setText(CurrentPlaying.singingsData.artists.get(0).name);
                        } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Track.toString())) {
                            tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).trackData.track_title);
                            tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).trackData.album_title);
                        } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Playlist.toString())) {
                            tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).playData.title);
                            if (CurrentPlaying.getInstance(PlaylistActivity.this).playData.artist_list != null && CurrentPlaying.getInstance(PlaylistActivity.this).playData.artist_list.size() != 0)
                                tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).playData.artist_list.get(0).name);
                        }
                    }
                }
            }
        };

        // The tap reads isPlaying at that moment and swaps the icon immediately, without waiting
        // for the matching broadcast.
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CurrentPlaying.getInstance(PlaylistActivity.this).isPlaying()) {
                    imgPause.setImageResource(R.drawable.icon_play);
                    CurrentPlaying.getInstance(PlaylistActivity.this).pause();
                } else {
                    imgPause.setImageResource(R.drawable.icon_pause);
                    CurrentPlaying.getInstance(PlaylistActivity.this).play();
                }
            }
        });

        playingContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NowPlayingActivity with "playing" set to true. The "data" extra is chosen
                // by the same PlayingType dispatch the bar uses. A singing album also passes
                // currentIndex as "index".
                Intent intent = new Intent(getApplicationContext(), NowPlayingActivity.class);
                intent.putExtra("playing", true);
                if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) || CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                    intent.putExtra("data", CurrentPlaying.getInstance(PlaylistActivity.this).liveStream);
                } else {
                    if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Track.toString()))
                        intent.putExtra("data", CurrentPlaying.getInstance(PlaylistActivity.this).trackData);
                    else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString()))
                        intent.putExtra("data", CurrentPlaying.getInstance(PlaylistActivity.this).sermonsData);
                    else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString()))
                        intent.putExtra("data", CurrentPlaying.getInstance(PlaylistActivity.this).sundaySchoolsData);
                    else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString()))
                        intent.putExtra("data", CurrentPlaying.getInstance(PlaylistActivity.this).podcastsData);
                    else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                        intent.putExtra("data", CurrentPlaying.singingsData);
                        intent.putExtra("index", CurrentPlaying.currentIndex);
                    } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Playlist.toString()))
                        intent.putExtra("data", CurrentPlaying.getInstance(PlaylistActivity.this).playData);
                }
                startActivity(intent);

            }
        });

        // The first tap enables the name field and relabels the button. The second tap disables
        // the field, restores the label and sends a rename with the field's text. Both taps then
        // flip isEdit and refresh the adapter.
        tvEdit.setOnClickListener(v -> {
            if (!isEdit) {
                tvEdit.setText("Confirm Changes");
                etName.setEnabled(true);
            } else {
                tvEdit.setText("Edit Playlist");
                etName.setEnabled(false);

                final KProgressHUD progressHUD = KProgressHUD.create(PlaylistActivity.this);
                progressHUD.show();

                // The playlist id is re-read from the intent extra on every request rather than
                // kept in a field.
                PlaylistsData.PlayList playList = (PlaylistsData.PlayList) getIntent().getSerializableExtra("data");


                HashMap<String, String> map = new HashMap<>();
                map.put("playlist_id", playList.id);
                // The name is sent exactly as typed, so an empty field sends an empty string.
                map.put("playlist_name", etName.getText().toString());

                RestClient.get().renamePlaylist(map).enqueue(new Callback<Profile>() {
                    @Override
                    public void onResponse(Response<Profile> response, Retrofit retrofit) {
                        progressHUD.dismiss();
                        // Status "1" means success. Both outcomes show the server's message, and
                        // on failure or an error status only the progress HUD is closed.
                        if (response.body() == null) return;
                        if (response.body().getStatus().equals("1")) {

                            Toast.makeText(PlaylistActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(PlaylistActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        progressHUD.dismiss();
                    }
                });
            }

            // The toggle runs right after the request is enqueued and does not wait for its
            // outcome. The screen is already back in view mode when the reply arrives.
            isEdit = !isEdit;
            playlistAdapter.isEdit = isEdit;
            playlistAdapter.notifyDataSetChanged();
        });

        // A single tap sends the delete request. Status "1" closes the screen, any other status
        // shows the server message, and a network failure only dismisses the progress HUD.
        tvDelete.setOnClickListener(v -> {

            final KProgressHUD progressHUD = KProgressHUD.create(PlaylistActivity.this);
            progressHUD.show();

            PlaylistsData.PlayList playList = (PlaylistsData.PlayList) getIntent().getSerializableExtra("data");


            HashMap<String, String> map = new HashMap<>();
            map.put("playlist_id", playList.id);
            RestClient.get().deletePlaylist(map).enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Response<Profile> response, Retrofit retrofit) {
                    progressHUD.dismiss();
                    if (response.body() == null) return;
                    if (response.body().getStatus().equals("1")) {

                        finish();

                    } else {
                        Toast.makeText(PlaylistActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHUD.dismiss();
                }
            });

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // The actions are registered in upper case. onReceive compares the "mp.*" ones
        // case-insensitively, so both spellings meet.
        filter.addAction("MP.PAUSE");
        filter.addAction("MP.START");
        filter.addAction("MP.STOP");
        filter.addAction("MP.END");
        filter.addAction("TITLE_CHANGED");

        // unregisterReceiver throws if the receiver is not registered, so this call and the one in
        // onStop must stay paired in these callbacks.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the activity was stopped are missed, so the bar is rebuilt from
        // current state each time the activity resumes.
        showPlayinBar();
    }

    private void showPlayinBar() {
        // The bar appears only while the shared player exists, and is hidden otherwise. The two
        // isPlaying checks below pick the pause or play icon.
        if (CurrentPlaying.simpleExoPlayer != null) {
            playingContentLayout.setVisibility(View.VISIBLE);
            if (CurrentPlaying.getInstance(PlaylistActivity.this).isPlaying()) {
                imgPause.setImageResource(R.drawable.icon_pause);
            }
            if (!CurrentPlaying.getInstance(PlaylistActivity.this).isPlaying()) {
                imgPause.setImageResource(R.drawable.icon_play);
            }

            // Unlike the broadcast path, live stream and radio clear the description here instead
            // of showing the stream description.
            if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Live_Stream.toString()) || CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Online_Radio.toString())) {
                tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).liveStream.title);
                tvDesc.setText("");
            } else {
                if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Track.toString())) {
                    tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).trackData.track_title);
                    tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).trackData.album_title);
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sermon.toString())) {
                    tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sermonsData.title);
                    tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sermonsData.artists.get(0).name);
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Sunday_School.toString())) {
                    tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sundaySchoolsData.title);
                    tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).sundaySchoolsData.artists.get(0).name);
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Podcast.toString())) {
                    tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).podcastsData.title);
                    tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).podcastsData.artists.get(0).name);
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Singing_album.toString())) {
                    // Only the singing album case checks for null here, and it leaves the old text
                    // when CurrentPlaying.singingsData is null.
                    if (CurrentPlaying.singingsData != null) {
                        tvTitle1.setText(CurrentPlaying.singingsData.tracks.get(CurrentPlaying.currentIndex).track_title);
                        tvDesc.setText(CurrentPlaying.singingsData.artists.get(0).name);
                    }
                } else if (CurrentPlaying.PlayingType.equalsIgnoreCase(Constants.Strings.Playlist.toString())) {
                    tvTitle1.setText(CurrentPlaying.getInstance(PlaylistActivity.this).playData.title);
                    if (CurrentPlaying.getInstance(PlaylistActivity.this).playData.artist_list != null && CurrentPlaying.getInstance(PlaylistActivity.this).playData.artist_list.size() != 0)
                        tvDesc.setText(CurrentPlaying.getInstance(PlaylistActivity.this).playData.artist_list.get(0).name);
                }
            }
        } else
            playingContentLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the playlist id from the intent extra together with SharedPref.lang. A non-null body
     * replaces the adapter's rows. A null body or a failure only dismisses the progress HUD,
     * leaving the list empty.
     */
    private void loadAllPlaylistContent() {
        final KProgressHUD progressHUD = KProgressHUD.create(PlaylistActivity.this);
        progressHUD.show();

        PlaylistsData.PlayList playList = (PlaylistsData.PlayList) getIntent().getSerializableExtra("data");

        HashMap<String, String> map = new HashMap<>();
        map.put("playlist_id", playList.id);
        map.put("lang", SharedPref.lang);

        Log.e("PARAM_PLAYLIST_ID", "== " +playList.id);
        RestClient.get().apiAllPlayListContent(map).enqueue(new Callback<PlayListsContent>() {
            @Override
            public void onResponse(final Response<PlayListsContent> response, Retrofit retrofit) {
                progressHUD.dismiss();
                if (response.body() == null) return;
                // Playlist rows go into playlistContents, while singing tracks use items. Each mode
                // fills only its own field.
                playlistAdapter.playlistContents = response.body().getPlaylists_content_data();
                // Logs the whole Retrofit response serialized by Gson, not just its body.
                Log.e("playlistcontent", "== " + new Gson().toJson(response));
                playlistAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                progressHUD.dismiss();
            }
        });
    }

    /**
     * Sends the album's id as "singing_id" together with SharedPref.lang, and fills the header
     * only when the body is non-null. Any other reply just dismisses the progress HUD.
     */
    private void loadSingingDetail() {
        final KProgressHUD progressHUD = KProgressHUD.create(PlaylistActivity.this);
        progressHUD.show();

        LandingData.SingingsData data = (LandingData.SingingsData) getIntent().getSerializableExtra("data");

        HashMap<String, String> map = new HashMap<>();
        map.put("singing_id", data.id);
        map.put("lang", SharedPref.lang);
        RestClient.get().apiSingingDetail(map).enqueue(new Callback<SingingData>() {
            @Override
            public void onResponse(final Response<SingingData> response, Retrofit retrofit) {
                progressHUD.dismiss();

                if (response.body() != null) {
                    singingsData = response.body().getData();

                    SharedPref.with(PlaylistActivity.this).save("current_image_url",singingsData.image);
                    Glide.with(PlaylistActivity.this).load(singingsData.image).into(img);
                    tvTitle.setText(singingsData.title);
                    // In singing mode the name field holds the description, not a name.
                    etName.setText(singingsData.description);
                    // The count is the size of the tracks list; 12 tracks gives "12 tracks".
                    tvTrackCount.setText(singingsData.tracks.size() + " tracks");

                    // The tracks go into items, through callTask and, with the whole album, into
                    // data before the single notifyDataSetChanged. That ordering means the adapter
                    // redraws with all three already set.
                    playlistAdapter.items = singingsData.tracks;
                    playlistAdapter.callTask(singingsData.tracks);
                    playlistAdapter.data = singingsData;
                    playlistAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                progressHUD.dismiss();
            }
        });
    }
}
