/*
 * Shows sermons in a paged two-column grid using PreachingAdapter in mode 1. Page 1 is loaded from
 * onCreate behind a blocking HUD; later pages are asked for from a scroll listener and show only
 * the inline progress bar. pageIndex, isLoading and isLast are shared between the scroll listener
 * and the request callbacks. pageIndex goes up before a page request and back down if it fails,
 * and isLast stops paging once a page comes back empty. Each page is appended to sermonsDataList,
 * the same list the adapter shows.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.PreachingAdapter;
import com.galvatro.object.AllSermon;
import com.galvatro.object.LandingData;
import com.galvatro.object.SingItem;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AllPreachingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private PreachingAdapter adapter;
    private ImageView backImageView, searchImageView;
    private ProgressBar progressBar;
    private int pageIndex = 1;
    private boolean isLoading = false, isLast = false;
    List<LandingData.SermonsData> sermonsDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(AllPreachingActivity.this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_all_preaching);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        List<SingItem> items = new ArrayList<>();
        SingItem singItem = new SingItem();
        singItem.setId(1);
        singItem.setTitle("The Gospel Day");
        singItem.setSubtitle("West Milton September");
        for (int i = 0; i < 10; i++) {
            items.add(singItem);
        }

        // The adapter gets the very list this activity appends to, so later addAll calls reach it
        // without handing over a new list.
        adapter = new PreachingAdapter(sermonsDataList, AllPreachingActivity.this, 1);
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this,2);
        // Items whose view type is 1 span both columns; all others take one column, so they sit
        // two to a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter.getItemViewType(position) == 1)
                {
                    return 2;
                }
                else
                {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        searchImageView = (ImageView) findViewById(R.id.searchImageView);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllPreachingActivity.this, SearchActivity.class));
            }
        });

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPreachingActivity.this.finish();
            }
        });

        loadSermons(0);

        // Load the next page once the list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                int lastVisiblePosition = ((GridLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                Log.e("lastVisiblePosition", "== " + lastVisiblePosition);
                Log.e("sermonsDataList", "== " +sermonsDataList.size());
                // Triggers only when the last visible position equals the number of sermons, one
                // past the last sermon's index; with 20 sermons loaded, position 20 must be the
                // last one visible.
                if (lastVisiblePosition == sermonsDataList.size()) {
                    if (!isLoading && !isLast) {
                        Log.e("isLoad", "== ");
                        progressBar.setVisibility(View.VISIBLE);
                        // The page is raised before the request; onFailure lowers it again, so a
                        // failed page 2 leaves pageIndex at 1 and the next scroll to the end asks
                        // for page 2 again.
                        pageIndex++;
                        loadSermons(1);
                    }
                }
            }
        });
    }

    /**
     * which is 0 for the first load, which shows the HUD, and 1 for later pages, which use the
     * progress bar and undo the pageIndex step on failure.
     */
    private void loadSermons(final int which) {
        // Set before the request and cleared in onResponse or onFailure, so scroll events in
        // between send no second request.
        isLoading = true;
        final KProgressHUD progressHUD = KProgressHUD.create(AllPreachingActivity.this);
        if(which == 0)
            progressHUD.show();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("page", String.valueOf(pageIndex));
        parameters.put("lang", SharedPref.lang);
        // Language and sort order are read from static SharedPref fields at the time of each
        // request, so a change takes effect on the next page asked for.
        parameters.put("sort", SharedPref.sortby);

        RestClient.get().apiAllSermons(parameters).enqueue(new Callback<AllSermon>() {
            @Override
            public void onResponse(Response<AllSermon> response, Retrofit retrofit) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                if(which == 0)
                    progressHUD.dismiss();

                if (response.body() != null) {
                    // An empty page marks the end of the data: isLast becomes true and the scroll
                    // listener sends no more requests.
                    if (response.body().getData().size() > 0) {
                        sermonsDataList.addAll(response.body().getData());
                        adapter.items = sermonsDataList;
                        adapter.notifyDataSetChanged();
                    } else {
                        isLast = true;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
               progressHUD.dismiss();
               // The page is asked for again on the next scroll to the end.
               progressBar.setVisibility(View.GONE);
               isLoading = false;
               if (which == 1)
                   pageIndex--;
            }
        });

    }
}
