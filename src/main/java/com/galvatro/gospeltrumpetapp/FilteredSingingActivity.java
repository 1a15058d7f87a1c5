/*
 * Shows the singings of one meeting. onCreate picks the light or dark theme from the "dark"
 * preference and fills the header from the "image" and "title" intent extras. It then calls
 * loadSingingData, which asks the server for singings in the current language and for the
 * "meeting_id" extra. When a response arrives, a FilteredSingingAdapter is built, the track count
 * is shown, and the adapter is attached to the RecyclerView. A null body or a failed call only
 * dismisses the progress HUD, so the list stays empty.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvatro.adapter.FilteredSingingAdapter;
import com.galvatro.object.AllSinging;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FilteredSingingActivity extends AppCompatActivity {

    FilteredSingingAdapter adapter;
    TextView tvTitle, tvName;
    ImageView img;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated views pick it up.
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_filtered_singing);

        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img = findViewById(R.id.img);
        // Glide loads the image reference from the "image" extra in the background, then puts it
        // into img.
        Glide.with(this).load(getIntent().getStringExtra("image")).into(img);
        tvTitle = findViewById(R.id.tvTitle);
        tvName = findViewById(R.id.tvName);
        tvName.setText(getIntent().getStringExtra("title"));
        recyclerView = findViewById(R.id.recyclerView);
        loadSingingData();
    }

    public void loadSingingData() {
        // The HUD stays on screen until one of the two callbacks runs, and both of them dismiss
        // it.
        KProgressHUD hud = KProgressHUD.create(this);
        hud.show();
        HashMap<String, String> params = new HashMap<>();
        // The language is read from the static SharedPref.lang at request time, so it is whatever
        // the app has stored at that moment.
        params.put("lang", SharedPref.lang);
        params.put("meeting_id", getIntent().getStringExtra("meeting_id"));

        Call<AllSinging> call = RestClient.get().apiAllSingings(params);
        call.enqueue(new Callback<AllSinging>() {
            @Override
            public void onResponse(Response<AllSinging> response, Retrofit retrofit) {
                hud.dismiss();
                // A missing body leaves the RecyclerView without an adapter and tvTitle unchanged.
                if (response.body() == null) {
                    return;
                }
                adapter = new FilteredSingingAdapter(FilteredSingingActivity.this, response.body().getData());
                // The count comes from the list size, so 12 returned items show "12 tracks".
                tvTitle.setText(response.body().getData().size()+" tracks");

                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable t) {
                hud.dismiss();

            }
        });
    }
}
