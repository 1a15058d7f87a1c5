/*
 * Shows the app's menu: entries for settings, account, admin, donate, about and help screens, a
 * version label, and a light/dark theme switch. onCreate first fires callLogin, an asynchronous
 * re-login with stored credentials that refreshes the saved profile. It then reads the profile
 * already in storage to decide which entries to show, so visibility follows the cached profile,
 * not the refreshed one. The theme switch stores the choice and recreates the activity when it no
 * longer matches the active theme. Close and back go to HomeActivity and settings opens
 * SettingsActivity; each finishes this screen first and suppresses the transition animation.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.service.ForegroundService;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class MenuActivity extends AppCompatActivity {

    private LinearLayout spacer,spacer1,spacer2,spacer3,spacer4;

    private TextView llDonate,llAbout;

    private TextView appSettings,tvVersion,adminPanel,getHelp;
    private TextView accountSubscription;

    private ImageView closeImageView;

    Switch swWifi, swData,swTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates under the chosen theme; the
        // themename attribute this theme defines is what the switch listener compares against
        // later.
        if(SharedPref.with(this).getBoolean("dark",false)){
            setTheme(R.style.AppDarkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_menu);
        callLogin();
        getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Profile profileData = SharedPref.with(this).getObject("profileData", Profile.class);
        String strProfile = new Gson().toJson(profileData);
        try {
            JSONObject objRes =new JSONObject(strProfile);
            JSONObject objData =objRes.getJSONObject("data");
            objData.has("subscription_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        adminPanel = (TextView) findViewById(R.id.admin);
        accountSubscription = (TextView) findViewById(R.id.accountSubscriptionLayout);
        appSettings = (TextView) findViewById(R.id.appSettings);

        spacer1 = findViewById(R.id.spacer1);
        spacer2 = findViewById(R.id.spacer2);
        spacer3 = findViewById(R.id.spacer3);
        spacer4 = findViewById(R.id.spacer4);

        llDonate = findViewById(R.id.llDonate);
        // Unregistered users see no subscription entry, and the four spacers around it are hidden
        // as well.
        if(SharedPref.with(MenuActivity.this).isRegister()){
            accountSubscription.setVisibility(View.VISIBLE);
        }else{
            accountSubscription.setVisibility(View.GONE);
            spacer1.setVisibility(View.GONE);
            spacer2.setVisibility(View.GONE);
            spacer3.setVisibility(View.GONE);
            spacer4.setVisibility(View.GONE);
        }
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Gospel Trumpet App v"+SharedPref.versionName);

        // The admin entry needs both a registered user and a cached profile whose user type is
        // exactly "admin"; profileData is the value read at the top of onCreate, before
        // callLogin's response can arrive.
        if(SharedPref.with(MenuActivity.this).isRegister()) {
            if(profileData.getUserData().getUser_type().equals("admin"))
                adminPanel.setVisibility(View.VISIBLE);
            else
                adminPanel.setVisibility(View.GONE);
        }else{
            adminPanel.setVisibility(View.GONE);
        }
        appSettings.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                intent.putExtra("from","home");
                // Finishing first and then starting with no animation replaces this menu with
                // settings, so the menu does not stay on the back stack; the from extra is set to
                // home.
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

        });
        closeImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

        });

        getHelp = findViewById(R.id.getHelp);
        getHelp.setOnClickListener(view -> {
            String url = "https://t.me/examplechannel";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        accountSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AccountSettingsActivity.class);
                startActivity(intent);
            }
        });

        adminPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdminActivity.class);
                startActivity(intent);
            }
        });

        llDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, DonateActivity.class);
                startActivity(intent);
            }
        });

        llAbout = findViewById(R.id.llAbout);

        llAbout.setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, WebActivity.class));
        });

        swTheme = findViewById(R.id.swTheme);
        // The new value is saved before the comparison, so the recreated activity reads it in
        // onCreate and applies the matching theme.
        swTheme.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPref.with(MenuActivity.this).save("dark", isChecked);
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.themename, typedValue, true);

            // Restart only when the stored choice differs from the theme in use
            if(typedValue.string.equals("MainTheme") && isChecked ||
                typedValue.string.equals("DarkTheme") && !isChecked){
                startActivity(new Intent(MenuActivity.this, MenuActivity.class));
                finish();
            }
        });

        // Setting the stored state after the listener is attached makes the listener fire when the
        // stored value is true; onCreate has already applied the dark theme in that case, so the
        // theme name is DarkTheme and no restart follows. With false the state is unchanged and
        // the listener does not run.
        swTheme.setChecked(SharedPref.with(this).getBoolean("dark", false));
    }

    /**
     * Sends the cached user_id to the logout endpoint. Only on status "1" does it stop playback
     * and the ForegroundService, clear all stored preferences, and then reopen MainActivity with
     * CLEAR_TOP. Any other status, or a network failure, shows a short error toast and keeps the
     * session.
     */
    private void callLogout() {
        Profile profileData = SharedPref.with(MenuActivity.this).getObject("profileData", Profile.class);
        HashMap<String, String> paramHashMap = new HashMap<>();
        paramHashMap.put("user_id", profileData.getUserData().user_id);
        RestClient.get().apiLogout(paramHashMap).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Response<Profile> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().getStatus().equals("1")) {
                    CurrentPlaying.stopSimpleExoPlayer();
                    Intent intent = new Intent(MenuActivity.this, ForegroundService.class);
                    stopService(intent);
                    SharedPref.with(MenuActivity.this).removeAll();
                    Intent intentLogin = new Intent(getApplicationContext(), MainActivity.class);
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentLogin);
                    finish();
                } else {
                    Toast.makeText(MenuActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(MenuActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void callLogin() {

        // Builds the login request from stored data: the email comes from the saved loginData
        // JSON, trimmed and lowercased, the password from its own preference, and the device id
        // from ANDROID_ID. If loginData is absent or not valid JSON, the JSONException is only
        // logged and no request is sent.
        String password = SharedPref.with(MenuActivity.this).getString("password", " password");
        String loginData = SharedPref.with(this).getString("loginData", "");
        try {
            JSONObject jsonObject = new JSONObject(loginData);
            HashMap<String, String> paramHashMap = new HashMap<>();
            String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            paramHashMap.put("email", jsonObject.getString("email").trim().toLowerCase());
            paramHashMap.put("password", password);
            paramHashMap.put("device_id", deviceID);

            RestClient.get().apilogin(paramHashMap).enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Response<Profile> response, Retrofit retrofit) {
                    // Only an HTTP success with status "1", compared ignoring case, overwrites the
                    // stored profile; any other outcome leaves the previous profile in place, and
                    // onCreate has already used that one.
                    if (response.isSuccess()) {
                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                            Timber.d("Login response received");
                            SharedPref.with(MenuActivity.this).save("profileData", response.body());
                        }
                    } else {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.e(t);
                }
            });
        }
        catch (JSONException e){
            Log.e("error", "callLogin: " + e );
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the close button but also passes from=home, finishing this menu before
        // HomeActivity starts with no transition animation.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("from","home");
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
