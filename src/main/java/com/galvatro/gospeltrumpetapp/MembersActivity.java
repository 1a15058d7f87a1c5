/*
 * Lists members of one category chosen by the launching intent's TYPE extra, which also becomes
 * the screen title. onCreate sets the stored theme, prepares a vertical recycler with dividers,
 * wires the back button and then calls loadData. loadData maps the title to a member_type request
 * value, fetches the members asynchronously behind a progress overlay, and fills a LocationAdapter
 * with the returned list.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.LocationAdapter;
import com.galvatro.object.MembersData;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MembersActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private LocationAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private TextView titleTextView;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_members);

        recyclerView = findViewById(R.id.recyclerView);
        // Row content changes don't alter the recycler's own size, so it can skip full relayouts;
        // the divider below uses the same vertical orientation as the layout manager.
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(MembersActivity.this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        final Context context = recyclerView.getContext();
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);

        titleTextView = findViewById(R.id.titleTextView);
        backImageView = findViewById(R.id.backImageView);
        titleTextView.setText(getIntent().getStringExtra("TYPE"));
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadData();
    }

    public void loadData() {

        final KProgressHUD progressHUD = KProgressHUD.create(MembersActivity.this);
        progressHUD.show();
        String type;
        // The match is exact and case-sensitive: "Ministers" gives ministers, "Apostles" gives
        // apostles, and any other title, including a lowercase "ministers", falls through to the
        // third type.
        if (getIntent().getStringExtra("TYPE").equals("Ministers")) {
            type = "ministers";
        } else if (getIntent().getStringExtra("TYPE").equals("Apostles")) {
            type = "apostles";
        } else {
            type = "ordained_minsters";
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("member_type", type);
        map.put("lang", SharedPref.lang);
        RestClient.get().apiAllmembersbytype(map).enqueue(new Callback<MembersData>() {
            @Override
            public void onResponse(Response<MembersData> response, Retrofit retrofit) {
                // The overlay is dismissed on every path, here before the early return for a
                // missing body, so it cannot stay on screen.
                if (response.body() == null) {
                    progressHUD.dismiss();
                    return;
                }
                List<MembersData.MemberData> data = response.body().getData();
                // A fresh adapter is built for each response rather than updating an existing one,
                // so a later loadData call replaces the whole list.
                recyclerViewAdapter = new LocationAdapter(data, MembersActivity.this, 0);
                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerViewAdapter.notifyDataSetChanged();
                progressHUD.dismiss();
            }

            @Override
            public void onFailure(Throwable t) {
                progressHUD.dismiss();
            }
        });
    }
}
