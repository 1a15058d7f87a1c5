/*
 * Shows all singings in a two-column grid using PreachingAdapter in mode 2. The adapter starts
 * with an empty singings list. One request from onCreate fetches the data and replaces that list,
 * and items of view type 1 take a whole row. Search opens SearchActivity and back finishes the
 * screen.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.PreachingAdapter;
import com.galvatro.object.AllSinging;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AllSingingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private PreachingAdapter adapter;
    private ImageView backImageView, searchImageView;
    private FrameLayout viewLocationsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(AllSingingActivity.this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_all_singing);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        // This linear manager is replaced by the grid manager set further down, before any data
        // arrives.
        recyclerView.setLayoutManager(recyclerViewLayoutManager);


        // Mode 2 shows the singings list. It starts empty, so the grid stays empty until the
        // response arrives.
        adapter = new PreachingAdapter(new ArrayList<>(), AllSingingActivity.this, 2);
        adapter.singings = new ArrayList<>();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // View type 1 spans both columns; other items share a row in pairs.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);


        searchImageView = (ImageView) findViewById(R.id.searchImageView);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllSingingActivity.this, SearchActivity.class));
            }
        });

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllSingingActivity.this.finish();
            }
        });

        // Called only from onCreate, so the singings are fetched once for each time this screen is
        // created.
        loadAllSingings();
    }

    private void loadAllSingings() {
        final KProgressHUD progressHUD = KProgressHUD.create(AllSingingActivity.this);
        progressHUD.show();
        HashMap<String, String> parameters = new HashMap<>();
        // Only the language is sent, with no page number, so all singings come in one response.
        parameters.put("lang", SharedPref.lang);

        RestClient.get().apiAllSingings(parameters).enqueue(new Callback<AllSinging>() {
            @Override
            public void onResponse(Response<AllSinging> response, Retrofit retrofit) {
                progressHUD.dismiss();
                // A null body keeps the grid empty; the HUD is dismissed first either way.
                if (response.body() == null) return;

                // The returned list replaces the adapter's list outright, and notifyDataSetChanged
                // redraws the whole grid.
                adapter.singings = response.body().getData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure nothing is retried and the grid stays empty.
                progressHUD.dismiss();
            }
        });

    }

}
