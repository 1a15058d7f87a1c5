/*
 * Shows the meetings for one location in a list, taking the location id, header image, title and a
 * sermon flag from the launching intent. onCreate applies the stored light or dark theme, binds
 * the header and back button, then calls loadMeetingData, which picks one of two REST calls by the
 * sermon flag. Both calls run asynchronously behind a progress overlay and, when the body is not
 * null, build a MeetingAdapter from the meeting and message date lists. Only the sermon path swaps
 * the list for the coming-soon labels when both lists are empty.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.MeetingAdapter;
import com.galvatro.object.Meeting;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MeetingActivity extends AppCompatActivity {
    TextView titleTextView;
    RecyclerView recyclerView;
    MeetingAdapter meetingAdapter;
    TextView coming_soon, coming_soon_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick up its colours; a
        // missing dark flag defaults to false, which gives the light theme.
        if(SharedPref.with(this).getBoolean("dark",false)){
            setTheme(R.style.AppDarkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_meeting);
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(getIntent().getStringExtra("title"));
        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coming_soon = findViewById(R.id.coming_soon);
        coming_soon_txt = findViewById(R.id.coming_soon_txt);
        recyclerView = findViewById(R.id.recyclerView);
        // The recycler needs a layout manager before an adapter can lay out rows; the adapter
        // itself is attached later, from the network callback.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadMeetingData();
    }

    /**
     * Both branches read id and image from the intent and pass them unchanged to the adapter; only
     * the sermon branch also sends the stored sort order.
     */
    public void loadMeetingData() {
        if (getIntent().getBooleanExtra("sermon", false)) {
            String id = getIntent().getStringExtra("id");
            String image = getIntent().getStringExtra("image");
            HashMap<String, String> map = new HashMap<>();
            map.put("location_id", id);
            map.put("lang", SharedPref.lang);
            map.put("sort", SharedPref.sortby);
            KProgressHUD progressHUD = KProgressHUD.create(this);
            progressHUD.show();
            RestClient.get().apiAllSermonMeetingsByLocation(map).enqueue(new Callback<Meeting>() {
                @Override
                public void onResponse(Response<Meeting> response, Retrofit retrofit) {
                    // The overlay is dismissed before the null check so it is taken down even when
                    // the body is missing.
                    progressHUD.dismiss();
                    if (response.body() == null) return;
                    meetingAdapter = new MeetingAdapter(MeetingActivity.this, response.body().meeting_dates, response.body().message_dates, image, id);
                    // Inside this callback the flag read again from the intent is always true,
                    // since this branch runs only when it was true.
                    meetingAdapter.sermon = getIntent().getBooleanExtra("sermon", false);
                    recyclerView.setAdapter(meetingAdapter);

                    // With both lists empty the list is hidden and the two coming-soon labels are
                    // shown; the adapter is still attached, just with no rows.
                    if (response.body().meeting_dates.isEmpty() && response.body().message_dates.isEmpty()){
                        recyclerView.setVisibility(View.GONE);
                        coming_soon.setVisibility(View.VISIBLE);
                        coming_soon_txt.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHUD.dismiss();
                }
            });
        } else {
            String id = getIntent().getStringExtra("id");
            String image = getIntent().getStringExtra("image");
            HashMap<String, String> map = new HashMap<>();
            map.put("location_id", id);
            map.put("lang", SharedPref.lang);
            KProgressHUD progressHUD = KProgressHUD.create(this);
            progressHUD.show();
            RestClient.get().apiAllSingMeetingByLocation(map).enqueue(new Callback<Meeting>() {
                @Override
                public void onResponse(Response<Meeting> response, Retrofit retrofit) {
                    progressHUD.dismiss();
                    if (response.body() == null) return;
                    meetingAdapter = new MeetingAdapter(MeetingActivity.this, response.body().meeting_dates, response.body().message_dates, image, id);
                    meetingAdapter.sermon = getIntent().getBooleanExtra("sermon", false);
                    recyclerView.setAdapter(meetingAdapter);
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHUD.dismiss();
                }
            });
        }
    }

}
