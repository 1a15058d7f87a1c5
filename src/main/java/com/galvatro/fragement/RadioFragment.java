/*
 * Radio tab. It builds a vertical list and requests the radio stations for the languages in
 * SharedPref.lang. It fills the list with a RadioAdapter once the answer arrives. Until then, or
 * after a failure, the list shows no rows.
 */
package com.galvatro.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.RadioAdapter;
import com.galvatro.gospeltrumpetapp.R;
import com.galvatro.object.RadioData;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Radio tab: the online radio stations.
 */
public class RadioFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", SharedPref.lang);
        // The request runs in the background; onCreateView returns at once and the adapter is
        // attached later.
        RestClient.get().apiRadioStreams(params).enqueue(new Callback<RadioData>() {
            @Override
            public void onResponse(Response<RadioData> response, Retrofit retrofit) {
                // Skips the answer when the body is empty or the fragment has lost its context
                // through detaching.
                if (response.body() != null && getContext() != null) {
                    recyclerView.setAdapter(new RadioAdapter(response.body().getData(), getContext()));
                }
            }

            // Network failures are ignored, and no message is shown.
            @Override
            public void onFailure(Throwable t) {
            }
        });
        return view;
    }
}
