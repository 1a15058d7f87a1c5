/*
 * Lists the user's playlists in a vertical RecyclerView. The list is fetched again on every
 * onResume, so coming back to this screen refreshes it, and each response gets a new adapter. A
 * progress HUD covers the request and is dismissed on both success and failure.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.AllPlaylistsAdapter;
import com.galvatro.object.PlaylistsData;
import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AllPlaylistActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private AllPlaylistsAdapter adapter;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(AllPlaylistActivity.this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_all_playlist);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPlaylistActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAllPlayList();
    }

    /**
     * Sends user_id from the stored profile, a fixed generated_playlist_id of "1", and the app
     * language from SharedPref.lang.
     */
    public void loadAllPlayList() {
        final KProgressHUD progressHUD = KProgressHUD.create(AllPlaylistActivity.this);

        progressHUD.show();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", SharedPref.with(AllPlaylistActivity.this).
                getObject("profileData", Profile.class).getUserData().user_id);
        parameters.put("generated_playlist_id", "1");
        parameters.put("lang", SharedPref.lang);

        RestClient.get().apiPlaylist(parameters).enqueue(new Callback<PlaylistsData>() {
            @Override
            public void onResponse(Response<PlaylistsData> response, Retrofit retrofit) {
                progressHUD.dismiss();
                Log.e("PlaylistsData", "== " + new Gson().toJson(response));
                // A null body, such as from a non-success HTTP status, leaves the current list as
                // it was; the HUD is already dismissed above.
                if (response.body() == null) return;

                // A new adapter is built for each response, so the list is rebuilt from scratch on
                // every resume.
                adapter = new AllPlaylistsAdapter(response.body().getPlaylists_data(), AllPlaylistActivity.this);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure only hides the HUD, and the list on screen stays as it was.
                progressHUD.dismiss();
            }
        });
    }
}
