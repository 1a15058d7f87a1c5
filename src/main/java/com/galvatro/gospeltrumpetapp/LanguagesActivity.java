/*
 * Language settings screen. A spinner is filled from the "langs" string array and preselected with
 * the stored "langSelected" preference, or with the first entry if none is stored. Picking an item
 * only sets the static langSelected field and does not save the preference. Five hidden switches
 * each write their checked state to a boolean preference when toggled. Four info texts show
 * SharedPref.lang, langSelected, SettingsActivity.choice and the "spanish" flag, and the fourth of
 * them is hidden. The back arrow and the back button both close this screen and start
 * SettingsActivity with "from" set to "home" and no transition animation.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.utils.SharedPref;

public class LanguagesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	private ImageView backImageView;
	private Spinner spLang;
	TextView txtHelloWorld;
	Switch swAll, swEnglish, swSpanish, swGerman, swLowgerman;
	/**
	 * This is static, so other classes can read the last spinner choice without an instance. It
	 * holds "All" until a selection arrives.
	 */
	public static String langSelected = "All";
	TextView tvInfo1, tvInfo2, tvInfo3, tvInfo4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SharedPref.with(this).getBoolean("dark", false)){
			setTheme(R.style.AppDarkTheme);
		} else {
			setTheme(R.style.AppTheme);
		}
		setContentView(R.layout.activity_languages);

		spLang = findViewById(R.id.spLang);
		// The listener is registered before the adapter and selection are set, so the initial
		// selection made below is also reported to onItemSelected.
		spLang.setOnItemSelectedListener(this);
		String[] langs = getResources().getStringArray(R.array.langs);

		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, langs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLang.setAdapter(adapter);
		// getPosition matches the stored string against the array entries. If the stored value
		// equals the third entry, this gives position 2.
		int spinnerPosition = ((ArrayAdapter) spLang.getAdapter()).getPosition(SharedPref.with(this).getString("langSelected", langs[0]));
		spLang.setSelection(spinnerPosition);

		tvInfo1 = findViewById(R.id.tvInfo1);
		tvInfo2 = findViewById(R.id.tvInfo2);
		tvInfo3 = findViewById(R.id.tvInfo3);
		tvInfo4 = findViewById(R.id.tvInfo4);
		tvInfo4.setVisibility(View.GONE);
		tvInfo3.setVisibility(View.VISIBLE);
		tvInfo2.setVisibility(View.VISIBLE);
		tvInfo1.setVisibility(View.VISIBLE);
		swAll = findViewById(R.id.swAll);
		swAll.setVisibility(View.GONE);
		// Each listener is attached before setChecked, so restoring a stored value that differs
		// from the unchecked start fires the listener and saves that same value again.
		swAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPref.with(LanguagesActivity.this).save("allLangs", b);
			}
		});
		// allLangs defaults to true, while the four single-language switches default to false.
		swAll.setChecked(SharedPref.with(this).getBoolean("allLangs", true));


		swEnglish = findViewById(R.id.swEnglish);
		swEnglish.setVisibility(View.GONE);
		swEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPref.with(LanguagesActivity.this).save("english", b);
			}
		});
		swEnglish.setChecked(SharedPref.with(this).getBoolean("english", false));


		swSpanish = findViewById(R.id.swSpanish);
		swSpanish.setVisibility(View.GONE);
		swSpanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPref.with(LanguagesActivity.this).save("spanish", b);
			}
		});
		swSpanish.setChecked(SharedPref.with(this).getBoolean("spanish", false));


		swGerman = findViewById(R.id.swGerman);
		swGerman.setVisibility(View.GONE);
		swGerman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPref.with(LanguagesActivity.this).save("german", b);
			}
		});
		swGerman.setChecked(SharedPref.with(this).getBoolean("german", false));


		swLowgerman = findViewById(R.id.swLowgerman);
		swLowgerman.setVisibility(View.GONE);
		swLowgerman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPref.with(LanguagesActivity.this).save("lowgerman", b);
			}
		});
		swLowgerman.setChecked(SharedPref.with(this).getBoolean("lowgerman", false));

		// These texts are set once in onCreate, so spinner changes made later on this screen do
		// not refresh them.
		tvInfo1.setText("1: "+ SharedPref.lang);
		tvInfo2.setText("2: "+ langSelected);
		tvInfo3.setText("3: "+ String.valueOf(SettingsActivity.choice));
		// The text mirrors the stored "spanish" flag as the words "true" or "false".
		if (SharedPref.with(this).getBoolean("spanish", false)) {
			tvInfo4.setText("true");
		} else {
			tvInfo4.setText("false");
		}

		backImageView = findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// SettingsActivity is started anew here rather than simply returning to an earlier
				// screen, and the "from" extra tells it where the user came from.
				Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
				intent.putExtra("from", "home");
				finish();
				startActivity(intent);
				// Passing 0 for both animations makes the switch back to SettingsActivity instant.
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override public void onPointerCaptureChanged(boolean hasCapture) {  }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Switching on the view id means only the spLang spinner updates langSelected, and any
		// other view reporting here is ignored.
		switch (parent.getId()){
			case R.id.spLang:
				langSelected = parent.getItemAtPosition(position).toString();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		intent.putExtra("from", "home");
		finish();
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
