/*
 * Shows one member's page from the MembersData.MemberData passed as the "data" extra, with the
 * image, name and description at the top. The member's sermons are then fetched by id through
 * apiAllSermons, along with the saved language and sort order. The result fills FilteredAdapter
 * and the track count, and an empty list hides the list and shows the two coming-soon views
 * instead.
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
import com.galvatro.adapter.FilteredAdapter;
import com.galvatro.object.AllSermon;
import com.galvatro.object.MembersData;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FilteredPreachingActivity1 extends AppCompatActivity {

    FilteredAdapter adapter;

    RecyclerView recyclerView;
    ImageView img;
    TextView tvName, tvTitle, tvCreation, coming_soon, coming_soon_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set the light/dark theme
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_filtered_preaching1);
        //initialise
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        //click events
        backImageView.setOnClickListener(view -> {
            finish();
        });
        tvName = (TextView) findViewById(R.id.tvName);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCreation = (TextView) findViewById(R.id.tvCreation);
        coming_soon = (TextView) findViewById(R.id.coming_soon);
        coming_soon_txt = (TextView) findViewById(R.id.coming_soon_txt);
        img = (ImageView)findViewById(R.id.img);

        // The caller must pass a MemberData under "data"; without it, member is null and the next
        // line throws.
        MembersData.MemberData member = (MembersData.MemberData) getIntent().getSerializableExtra("data");
        Glide.with(FilteredPreachingActivity1.this).load(member.image).into(img);
        tvName.setText(member.name);
        tvTitle.setText(member.description);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadSermons();
    }

    private void loadSermons() {
        final KProgressHUD progressHUD = KProgressHUD.create(FilteredPreachingActivity1.this);
        progressHUD.show();
        HashMap<String, String> params = new HashMap<>();
        // The extra is read and cast again here, and its id is sent as artist_id.
        params.put("artist_id", ((MembersData.MemberData) getIntent().getSerializableExtra("data")).id);
        params.put("lang", SharedPref.lang);
        params.put("sort", SharedPref.sortby);

        RestClient.get().apiAllSermons(params).enqueue(new Callback<AllSermon>() {
            @Override
            public void onResponse(Response<AllSermon> response, Retrofit retrofit) {
                progressHUD.dismiss();
                // Without a body, no list, count or coming-soon view is set.
                if (response.body() == null) return;
                adapter = new FilteredAdapter(FilteredPreachingActivity1.this, response.body().getData());
                // The layout manager is attached here, just before the adapter, rather than in
                // onCreate.
                recyclerView.setLayoutManager(new LinearLayoutManager(FilteredPreachingActivity1.this));
                recyclerView.setAdapter(adapter);
                tvCreation.setText(response.body().getData().size() + " tracks");
                // An empty result still sets "0 tracks" above, then swaps the list for the
                // coming-soon texts.
                if (response.body().getData().isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    coming_soon.setVisibility(View.VISIBLE);
                    coming_soon_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure only closes the HUD; the header stays and the list stays empty.
                progressHUD.dismiss();

            }
        });
    }
}
