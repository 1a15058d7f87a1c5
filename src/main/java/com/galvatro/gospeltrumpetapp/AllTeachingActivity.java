/*
 * Shows all Sunday-school messages in a two-column grid backed by PreachingAdapter. The grid is
 * attached empty first. loadTeachings then fetches the list for the current language and sort
 * settings, replaces the adapter's sundaySchools and redraws. A progress HUD covers the screen for
 * the length of the request.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.PreachingAdapter;
import com.galvatro.object.AllTeaching;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * All Sunday-school messages in a two-column grid.
 */
public class AllTeachingActivity extends AppCompatActivity {
    private PreachingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView, or the layout inflates with the
        // manifest theme.
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_all_teaching);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Built with an empty list and the mode value 4, which PreachingAdapter interprets.
        adapter = new PreachingAdapter(new ArrayList<>(), this, 4);
        // Starts with an empty list so the grid has something to draw. loadTeachings replaces the
        // list wholesale.
        adapter.sundaySchools = new ArrayList<>();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.searchImageView).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        loadTeachings();
    }

    private void loadTeachings() {
        final KProgressHUD progressHUD = KProgressHUD.create(this);
        progressHUD.show();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("lang", SharedPref.lang);
        // SharedPref.sortby is a static field that stays null until something sets it.
        parameters.put("sort", SharedPref.sortby);
        RestClient.get().apiAllTeachings(parameters).enqueue(new Callback<AllTeaching>() {
            @Override
            public void onResponse(Response<AllTeaching> response, Retrofit retrofit) {
                // Dismissed in both callbacks so the HUD never outlives the request.
                progressHUD.dismiss();
                if (response.body() != null) {
                    // A null body leaves the earlier empty list in place.
                    adapter.sundaySchools = response.body().getData();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressHUD.dismiss();
            }
        });
    }
}
