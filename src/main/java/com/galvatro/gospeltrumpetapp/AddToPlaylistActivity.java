/*
 * Lists the user's playlists so the item passed in the "data" extra can be added to one of them,
 * and offers a link to create a new playlist. onCreate turns the extra into a PlayListContent
 * using the same mapping as AddNewPlaylistActivity, including the ogg or flac choice made by the
 * "data" preference. onResume reloads the playlists each time the screen comes to the front, so a
 * playlist created on the new-playlist screen appears on return. The adapter receives parallel
 * name and id lists together with the content to add.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.AddToPlaylistAdapter;
import com.galvatro.object.LandingData;
import com.galvatro.object.PlayListsContent;
import com.galvatro.object.PlaylistsData;
import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddToPlaylistActivity extends AppCompatActivity {

    private ImageView backImageView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private AddToPlaylistAdapter addToPlaylistAdapter;
    private LinearLayout addNewPlaylistLayout;
    /**
     * Set once in onCreate and read by each later load, so every adapter built in loadAllPlayList
     * receives the same content item.
     */
    PlayListsContent.PlayListContent playListContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean isDarkTheme = SharedPref.with(this).getBoolean("dark",false);
        if (isDarkTheme){
            setTheme(R.style.AppDarkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_add_to_playlist);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addNewPlaylistLayout = (LinearLayout)findViewById(R.id.addNewPlaylistLayout);
        addNewPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddNewPlaylistActivity.class);
                // The same "data" extra and "index_track" are forwarded, so the new-playlist
                // screen builds the same content item and can add it to the playlist it creates.
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                intent.putExtra("index_track", getIntent().getIntExtra("index_track", 0));
                startActivity(intent);
            }
        });

        // onCreate always runs before onResume, so playListContent is assigned before the first
        // loadAllPlayList call reads it.
        Serializable object = getIntent().getSerializableExtra("data");
        playListContent = new PlayListsContent.PlayListContent();
        if(object instanceof LandingData.SermonsData) {
            LandingData.SermonsData sermonsData = (LandingData.SermonsData) object;
            playListContent.cover_picture = sermonsData.artists.get(0).image;
            playListContent.artists = sermonsData.artist_list;
            playListContent.title = sermonsData.title;
            playListContent.audio_duration = sermonsData.audio_duration;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? sermonsData.ogg_url : sermonsData.flac_url;

        } else if(object instanceof LandingData.SingingsData) {
            LandingData.SingingsData singingsData = (LandingData.SingingsData) object;
            playListContent.cover_picture = singingsData.image;
            playListContent.artists = singingsData.artist_list;
            playListContent.audio_duration = singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).audio_duration;
            playListContent.title = singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).track_title;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).ogg_url : singingsData.tracks.get(getIntent().getIntExtra("index_track",0)).flac_url;
        } else if(object instanceof LandingData.PodcastsData) {
            LandingData.PodcastsData podcastsData = (LandingData.PodcastsData) object;
            playListContent.cover_picture = podcastsData.artists.get(0).image;
            playListContent.artists = podcastsData.artist_list;
            playListContent.title = podcastsData.title;
            playListContent.audio_duration = podcastsData.audio_duration;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? podcastsData.ogg_url : podcastsData.flac_url;
        } else if(object instanceof LandingData.SundaySchoolsData) {
            LandingData.SundaySchoolsData sundaySchoolData = (LandingData.SundaySchoolsData) object;
            playListContent.cover_picture = sundaySchoolData.artists.get(0).image;
            playListContent.artists = sundaySchoolData.artist_list;
            playListContent.title = sundaySchoolData.title;
            playListContent.audio_duration = sundaySchoolData.audio_duration;
            playListContent.url = SharedPref.with(this).getBoolean("data",false) ? sundaySchoolData.ogg_url : sundaySchoolData.flac_url;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs on every resume, not just the first, which is how returning from the
        // new-playlist screen refreshes the list.
        loadAllPlayList();
    }

    public void loadAllPlayList() {
        KProgressHUD progressHUD = KProgressHUD.create(this);
        progressHUD.show();

        HashMap<String, String> requestData = new HashMap<>();
        // The user id comes from the profile stored under "profileData".
        requestData.put("user_id", SharedPref.with(AddToPlaylistActivity.this).getObject("profileData", Profile.class).getUserData().user_id);

        RestClient.get().apiPlaylist(requestData).enqueue(new Callback<PlaylistsData>() {
            @Override
            public void onResponse(Response<PlaylistsData> response, Retrofit retrofit) {
                // The HUD is dismissed before the response is checked, so it also disappears when
                // the body turns out to be empty.
                progressHUD.dismiss();

                // The two lists are filled in step, so index i in both refers to the same
                // playlist. For example, the first playlist's name and id both sit at index 0,
                // which is how the adapter pairs a tapped name with its id.
                List<String> listPlaylistName  = new ArrayList<>();
                List<String> listPlaylistId = new ArrayList<>();

                if(response != null) {
                    // A null body or a null playlist list leaves the current adapter untouched, so
                    // the screen keeps showing the previous load's rows.
                    if( response.body() != null && response.body().getPlaylists_data() != null){

                        for(int i=0; i<response.body().getPlaylists_data().size(); i++) {
                            listPlaylistName.add(response.body().getPlaylists_data().get(i).playlist_name);
                            listPlaylistId.add(response.body().getPlaylists_data().get(i).id);
                        }

                        // A fresh adapter is built on every successful load and replaces the
                        // previous one.
                        addToPlaylistAdapter = new AddToPlaylistAdapter(listPlaylistName, AddToPlaylistActivity.this, listPlaylistId, playListContent);

                        recyclerView.setAdapter(addToPlaylistAdapter);

                        // Because this runs on every resume, the count check stops a new divider
                        // decoration from being added each time, which would otherwise stack extra
                        // lines between rows.
                        if (recyclerView.getItemDecorationCount() == 0)
                            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure only dismisses the HUD and leaves any previously loaded list
                // on screen.
                progressHUD.dismiss();
            }
        });
    }
}
