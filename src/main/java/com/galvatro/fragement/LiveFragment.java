/*
 * Live tab. It inflates a vertical list, then asks the server for the live streams in the
 * languages held in SharedPref.lang. The answer is handed to a new LiveAdapter. The list stays
 * empty until the answer arrives, and for good if the call fails.
 */
package com.galvatro.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.LiveAdapter;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.LiveData;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Live tab: the live church-service streams.
 */
public class LiveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", SharedPref.lang);
        // The call is asynchronous, so the view is returned before any data exists.
        RestClient.get().apiLiveStreams(params).enqueue(new Callback<LiveData>() {
            @Override
            public void onResponse(Response<LiveData> response, Retrofit retrofit) {
                // The fragment may have been detached by the time the answer comes. getContext()
                // is then null and the answer is dropped.
                if (response.body() != null && getContext() != null) {
                    recyclerView.setAdapter(new LiveAdapter(response.body().getData(), getContext()));
                }
            }

            // A failed call shows nothing, and the list stays empty.
            @Override
            public void onFailure(Throwable t) {
            }
        });
        return view;
    }
}
