/*
 * Lists the rows returned by DatabaseHandler.getAllContacts in a divided vertical list and lets
 * the user clear them all at once. The list is read once when the screen is created. The only
 * later refresh is the remove-all handler: it empties the table through a fresh DatabaseHandler,
 * then rebuilds the adapter from a second read, so the screen shows what the database holds after
 * the delete.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.RemoveDownloadsAdapter;
import com.galvatro.utils.DatabaseHandler;
import com.galvatro.utils.SharedPref;

public class RemoveDownloadsActivity extends AppCompatActivity {

    private RemoveDownloadsAdapter removeDownloadsAdapter;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private ImageView backImageView;
    TextView tvRemoveAll;
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen from the saved "dark" flag before setContentView, because a theme
        // set after inflation would not style the views already created.
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_remove_downloads);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Fixed size tells RecyclerView that adapter changes never change the size of the list
        // view itself, so it can skip a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        removeDownloadsAdapter = new RemoveDownloadsAdapter(new DatabaseHandler(this).getAllContacts(), this);
        recyclerView.setAdapter(removeDownloadsAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveDownloadsActivity.this.finish();
            }
        });

        tvRemoveAll = findViewById(R.id.tvRemoveAll);
        tvRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete first, then read back: the new adapter, built from the query after the
                // delete, replaces the old one, whose list still holds the removed rows.
                new DatabaseHandler(RemoveDownloadsActivity.this).removeAll();
                removeDownloadsAdapter = new RemoveDownloadsAdapter(new DatabaseHandler(RemoveDownloadsActivity.this).getAllContacts(), RemoveDownloadsActivity.this);
                recyclerView.setAdapter(removeDownloadsAdapter);
            }
        });
    }
}
