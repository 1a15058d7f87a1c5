/*
 * Lists locations. onCreate applies the stored theme and sets up the RecyclerView with a vertical
 * LinearLayoutManager and dividers. It attaches an empty LocationAdapter created with argument 1,
 * then calls loadData. When the server returns the full location list, the list is passed to the
 * adapter and redrawn, and the adapter's sermon flag is taken from the "sermon" intent extra, or
 * false if the extra is absent. A null body or a failed call only dismisses the progress HUD.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvatro.adapter.LocationAdapter;
import com.galvatro.object.LocationsData;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LocationsActivity extends AppCompatActivity {

	private ImageView backImageView;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager recyclerViewLayoutManager;
	private LocationAdapter recyclerViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SharedPref.with(this).getBoolean("dark", false)) {
			setTheme(R.style.AppDarkTheme);
		} else {
			setTheme(R.style.AppTheme);
		}
		setContentView(R.layout.activity_locations);
		recyclerView = findViewById(R.id.recyclerView);
		// This tells the RecyclerView that its own size does not depend on the adapter's contents,
		// so data changes do not trigger a relayout of the view itself.
		recyclerView.setHasFixedSize(true);
		recyclerViewLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		recyclerViewAdapter = new LocationAdapter(this, 1);
		// The adapter is attached before any data arrives, so the list shows empty until the
		// response comes back.
		recyclerView.setAdapter(recyclerViewAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

		backImageView = findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		loadData();
	}

	public void loadData() {
		// The HUD is captured by the callback, and every outcome dismisses it.
		final KProgressHUD hud = KProgressHUD.create(this);
		hud.show();

		Call<LocationsData> call = RestClient.get().apiAllLocationdata();
		call.enqueue(new Callback<LocationsData>() {
			@Override
			public void onResponse(Response<LocationsData> response, Retrofit retrofit) {
				if (response.body() == null) {
					hud.dismiss();
					return;
				}
				List<LocationsData.LocationData> items = response.body().getData();
				recyclerViewAdapter.setLocations(items);
				// setLocations replaces the data, so the adapter must be told about the change or
				// the old rows would stay on screen.
				recyclerViewAdapter.notifyDataSetChanged();
				recyclerViewAdapter.sermon = getIntent().getBooleanExtra("sermon", false);
				hud.dismiss();
			}

			@Override
			public void onFailure(Throwable t) {
				hud.dismiss();
			}
		});
	}
}
