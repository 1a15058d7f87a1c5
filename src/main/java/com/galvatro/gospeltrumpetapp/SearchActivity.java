/*
 * Runs a keyword search when the query is submitted and shows the mixed results in one list.
 * loadSearch sends the keyword and the current SharedPref.lang through RestClient's apiSearch. It
 * then flattens the five result lists of the returned LandingData into SearchItem objects tagged
 * with a type string, which SearchAdapter receives along with this activity. Each search replaces
 * the adapter, nothing is kept between searches, and typing without submitting does nothing.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.SearchAdapter;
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

public class SearchActivity extends AppCompatActivity {
    RecyclerView recycleView;
    SearchAdapter adapter;
    SearchView searchView;
    TextView noDataFound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme follows the saved "dark" flag and must be set before setContentView.
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_search);

        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        recycleView=(RecyclerView)findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        searchView=(SearchView)findViewById(R.id.searchView);
        noDataFound=(TextView)findViewById(R.id.noDataFound);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus is cleared after starting the load so the field stops holding input while
                // results arrive; returning false leaves SearchView's own submit handling in
                // place.
                loadSearch(query);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no work means no request runs while typing; only a submit
                // triggers one.
                return false;
            }
        });
    }

    /**
     * Runs once per submitted query; the query string is sent exactly as typed, without trimming.
     */
    private void loadSearch(final String query){
        HashMap<String,String>params=new HashMap<>();
        params.put("keyword",query);
        params.put("lang", SharedPref.lang);

        // A new overlay is created per call and dismissed in both callbacks, so overlapping
        // searches each manage their own.
        final KProgressHUD progressHUD = KProgressHUD.create(this);
        progressHUD.show();

        RestClient.get().apiSearch(params).enqueue(new Callback<LandingData>() {
            @Override
            public void onResponse(Response<LandingData> response, Retrofit retrofit) {
                progressHUD.dismiss();
                // A missing body ends the callback early, leaving the results and visibility set
                // by the previous search.
                if (response.body() == null) return;
                // The order of the loops fixes the display order: sermons, then sunday schools,
                // singings, podcasts and tracks. For example, 2 sermons and 1 track give three
                // items typed "sermon", "sermon", "track", and each item fills only the field for
                // its type.
                List<LandingData.SearchItem> searchItems = new ArrayList<>();
                LandingData data = response.body();
                for (int i = 0; i < data.getSermonsData().size(); i++) {
                    LandingData.SearchItem item = new LandingData.SearchItem();
                    item.type = "sermon";
                    item.sermonsData = data.getSermonsData().get(i);
                    searchItems.add(item);
                }
                for (int i = 0; i < data.getSunday_schoolsData().size(); i++) {
                    LandingData.SearchItem item = new LandingData.SearchItem();
                    item.type = "sunday_school";
                    item.sundaySchoolsData = data.getSunday_schoolsData().get(i);
                    searchItems.add(item);
                }
                for (int i = 0; i < data.getSingingsData().size(); i++) {
                    LandingData.SearchItem item = new LandingData.SearchItem();
                    item.type = "singing";
                    item.singingsData = data.getSingingsData().get(i);
                    searchItems.add(item);
                }
                for (int i = 0; i < data.getPodcastsData().size(); i++) {
                    LandingData.SearchItem item = new LandingData.SearchItem();
                    item.type = "podcast";
                    item.podcastsData = data.getPodcastsData().get(i);
                    searchItems.add(item);
                }
                for (int i = 0; i < data.tracks_data.size(); i++) {
                    LandingData.SearchItem item = new LandingData.SearchItem();
                    item.type = "track";
                    item.trackData = data.tracks_data.get(i);
                    searchItems.add(item);
                }
                // Exactly one of the empty-state text and the list is visible; an empty result
                // hides the list, but the empty adapter is still attached below.
                if (searchItems.isEmpty()) {
                    noDataFound.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                } else {
                    noDataFound.setVisibility(View.GONE);
                    recycleView.setVisibility(View.VISIBLE);
                }
                adapter=new SearchAdapter(SearchActivity.this , searchItems);
                recycleView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request only hides the overlay; the previous results stay on screen and
                // no message is shown.
                progressHUD.dismiss();
            }
        });

    }
}
