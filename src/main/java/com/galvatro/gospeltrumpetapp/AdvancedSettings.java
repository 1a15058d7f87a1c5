/*
 * Shows a settings screen with five switches, each bound to its own boolean preference key. For
 * each switch the listener is attached first and the stored value applied after, so applying a
 * value that differs from the layout default writes it straight back. The theme is picked from the
 * stored "dark" flag before the layout is inflated. Four info fields are filled from the stored
 * profile and preferences, then all hidden. Both the close button and back finish this screen and
 * start SettingsActivity with "from" set to "home", with no transition animation.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSettings extends AppCompatActivity {
    private ImageView closeImageView;
    private LinearLayout spacer1, spacer2;
    Switch sort, nowPlaying, playList, download, podcast;
    EditText etSeen;
    private TextView
            tvInfo1, tvInfo2, tvInfo3, tvInfo4;
    private TextView llDonate, tvVersion;
    private TextView accountSubscription, manageDownloads, adminPanel, llAbout;
    Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so the inflated views take the chosen theme.
        if (SharedPref.with(AdvancedSettings.this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_advanced_settings);

        // The stored Profile is turned back into JSON with Gson and parsed as a JSONObject;
        // getJSONObject throws JSONException when there is no "data" key, and that is caught and
        // printed here.
        Profile profileData = SharedPref.with(this).getObject("profileData", Profile.class);
        String json = new Gson().toJson(profileData);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            dataObject.has("subscription_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        spacer1 = (LinearLayout) findViewById(R.id.spacer1);
        // Close does not just finish: it opens SettingsActivity, the same as onBackPressed below.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                i.putExtra("from", "home");
                AdvancedSettings.this.finish();
                startActivity(i);
                // Passing 0 for both animations makes the switch between screens instant.
                overridePendingTransition(0, 0);
            }
        });

        tvInfo1 = (TextView) findViewById(R.id.tvInfo1);
        // Shows the static HomeActivity.check flag as the text "True" or "False".
        if (HomeActivity.check == true) {
            tvInfo1.setText("True");
        } else {
            tvInfo1.setText("False");
        }
        tvInfo2 = (TextView) findViewById(R.id.tvInfo2);
        tvInfo2.setText(profileData.getUserData().andversion);
        tvInfo3 = (TextView) findViewById(R.id.tvInfo3);
        tvInfo3.setText(SharedPref.with(this).getString("updateSeenOn",""));

        tvInfo4 = (TextView) findViewById(R.id.tvInfo4);
        // Only for a registered user, the stored version is split on literal dots (the regex
        // escapes the dot) and the second piece is shown, so "2.5.1" gives "5"; a version with no
        // dot splits into one piece, and index 1 then throws.
        if (SharedPref.with(this).isRegister()==true) {
            String name = profileData.getUserData().getAndVersion();
            String[] name1 = name.split("\\.");
            tvInfo4.setText(name1[1]);
        }
        nowPlaying = (Switch) findViewById(R.id.nowPlaying);
        // Each switch saves its new state under its own key as soon as it changes.
        nowPlaying.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                SharedPref.with(AdvancedSettings.this).save("nowplaying", b);
            }
        });

        // The default is off when nothing is stored; setChecked fires the listener above only if
        // this differs from the current state.
        nowPlaying.setChecked(SharedPref.with(this).getBoolean("nowplaying", false));

        playList = (Switch) findViewById(R.id.playList);
        playList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                SharedPref.with(AdvancedSettings.this).save("playlist", b);
            }
        });

        playList.setChecked(SharedPref.with(this).getBoolean("playlist", false));

        sort = (Switch) findViewById(R.id.sort);
        sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                SharedPref.with(AdvancedSettings.this).save("sort", b);
            }
        });

        // Unlike the other switches, sort defaults to on when nothing is stored.
        sort.setChecked(SharedPref.with(this).getBoolean("sort", true));

        podcast = (Switch) findViewById(R.id.podcast);
        podcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                SharedPref.with(AdvancedSettings.this).save("podcast", b);
            }
        });

        podcast.setChecked(SharedPref.with(this).getBoolean("podcast", false));

        download = (Switch) findViewById(R.id.download);
        download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                SharedPref.with(AdvancedSettings.this).save("download", b);
            }
        });

        download.setChecked(SharedPref.with(this).getBoolean("download", false));

        // The four info fields filled above are hidden here, so none of them appears on screen.
        tvInfo1.setVisibility(View.GONE);
        tvInfo2.setVisibility(View.GONE);
        tvInfo3.setVisibility(View.GONE);
        tvInfo4.setVisibility(View.GONE);
    }
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
        i.putExtra("from", "home");
        AdvancedSettings.this.finish();
        startActivity(i);
        overridePendingTransition(0, 0);
    }
}
