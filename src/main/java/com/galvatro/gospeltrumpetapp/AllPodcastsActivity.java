/*
 * Shows all podcasts in a two-column grid using the shared PreachingAdapter in mode 0. The adapter
 * is built once with an empty list and pointed at podcastsDataList. A single request from onCreate
 * fetches the podcasts and points the adapter at the returned list. Search opens SearchActivity
 * and back finishes the screen.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.PreachingAdapter;
import com.galvatro.object.AllPodcast;
import com.galvatro.object.LandingData;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AllPodcastsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private PreachingAdapter adapter;
    private ImageView backImageView, searchImageView;
    List<LandingData.PodcastsData> podcastsDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(AllPodcastsActivity.this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_all_podcasts);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // This linear manager is replaced by the grid manager set below before any data arrives.
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // PreachingAdapter is shared with the sermon and singing screens through the last argument
        // (1 and 2 there). With 0, the podcasts go in their own list and the first list stays empty.
        adapter = new PreachingAdapter(new ArrayList<>(), AllPodcastsActivity.this, 0);
        adapter.podcasts = podcastsDataList;
        // There is no span lookup, so every cell takes one of the two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        searchImageView = (ImageView) findViewById(R.id.searchImageView);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllPodcastsActivity.this, SearchActivity.class));
            }
        });

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPodcastsActivity.this.finish();
            }
        });

        // Called only from onCreate, so the grid is not refreshed when the user comes back to this
        // screen.
        loadAllPodcasts();
    }

    private void loadAllPodcasts() {
        final KProgressHUD progressHUD = KProgressHUD.create(AllPodcastsActivity.this);
        progressHUD.show();
        HashMap<String, String> parameters = new HashMap<>();
        // Only the language is sent, with no page number, so the whole list comes in one response.
        parameters.put("lang", SharedPref.lang);

        RestClient.get().apiAllPodcasts(parameters).enqueue(new Callback<AllPodcast>() {
            @Override
            public void onResponse(Response<AllPodcast> response, Retrofit retrofit) {
                progressHUD.dismiss();
                // A null body leaves the grid as it was, which on this first load means empty; the
                // HUD is already dismissed.
                if (response.body() == null) return;

                // The response brings a new list object, so podcasts must be pointed at it. The
                // field's original empty list is no longer the one the adapter shows.
                podcastsDataList = response.body().getData();
                adapter.podcasts = podcastsDataList;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure nothing is retried and the grid keeps what it had.
                progressHUD.dismiss();
            }
        });

    }

}
