/*
 * Shows the downloaded items in a two-column grid. The rows are read from the local database
 * through DatabaseHandler when the screen is created.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.DownloadAdapter;
import com.galvatro.utils.DatabaseHandler;
import com.galvatro.utils.SharedPref;

/**
 * The downloaded items; a tap plays the local file.
 */
public class DownloadedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_downloaded);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The rows are read once in onCreate, so items added or removed elsewhere appear only
        // after the activity is recreated.
        recyclerView.setAdapter(new DownloadAdapter(this, new DatabaseHandler(this).getAllContacts()));
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
    }
}
