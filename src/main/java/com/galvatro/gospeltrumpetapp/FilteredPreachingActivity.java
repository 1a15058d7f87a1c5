/*
 * Lists sermons for one filter passed in the intent: an artist, a meeting, or a message date with
 * a location. The header image and name come from the "image" and "title" extras. One
 * apiAllSermons request, which also carries the saved language and sort order, then fills the list
 * through LocationFilterAdapter and shows the track count.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.adapter.LocationFilterAdapter;
import com.galvatro.object.AllSermon;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FilteredPreachingActivity extends AppCompatActivity {

    private LocationFilterAdapter adapter;

    RecyclerView recyclerView;
    ImageView img;
    TextView tvName, tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set the light/dark theme
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else
            setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_filtered_preaching);

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        //click events
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img = (ImageView)findViewById(R.id.img);
        Glide.with(FilteredPreachingActivity.this).load(getIntent().getStringExtra("image")).into(img);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(getIntent().getStringExtra("title"));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadSermons();
    }

    private void loadSermons() {
        final KProgressHUD progressHUD = KProgressHUD.create(FilteredPreachingActivity.this);
        progressHUD.show();
        HashMap<String, String> params = new HashMap<>();
        // Only the first extra present is used, in the order artist_id, meeting_id, message_date.
        // With none of them, the request carries just language and sort.
        if (getIntent().getStringExtra("artist_id") != null)
            params.put("artist_id",  getIntent().getStringExtra("artist_id"));
        else if (getIntent().getStringExtra("meeting_id") != null)
            params.put("meeting_id",  getIntent().getStringExtra("meeting_id"));
        else if (getIntent().getStringExtra("message_date") != null) {
            params.put("message_date",  getIntent().getStringExtra("message_date"));
            // The location is sent only together with the date filter.
            params.put("location_id", getIntent().getStringExtra("location_id"));
        }
        params.put("lang", SharedPref.lang);
        params.put("sort", SharedPref.sortby);

        RestClient.get().apiAllSermons(params).enqueue(new Callback<AllSermon>() {
            @Override
            public void onResponse(Response<AllSermon> response, Retrofit retrofit) {
                progressHUD.dismiss();
                // A missing body leaves the list and the count unset; the HUD has already been
                // dismissed.
                if (response.body() == null) return;
                adapter = new LocationFilterAdapter(response.body().getData(), FilteredPreachingActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The count comes from the adapter's item list, so 12 items show "12 tracks".
                tvTitle.setText(adapter.items.size() + " tracks");

            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the HUD is closed and the screen stays empty, with no message.
                progressHUD.dismiss();

            }
        });
    }
}
