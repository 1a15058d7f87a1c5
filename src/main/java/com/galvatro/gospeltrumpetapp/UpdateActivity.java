/*
 * Shows whether a newer app version exists and lists up to four release-note lines. For registered
 * users, onCreate starts a background re-login and copies the stored profile's release notes into
 * HomeActivity.releasenotes. It then runs checkUpdate, which compares the profile's Android
 * version with HomeActivity.currentVersionName and sets the static SharedPref major or minor flag.
 * Those flags, read later in the same onCreate, decide whether the update button and notes are
 * shown. Leaving through the back arrow or the back button records "updateseen" and opens
 * SettingsActivity.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class UpdateActivity extends AppCompatActivity {
    TextView update, tvNew, tvInfo1, tvInfo2, tvInfo3,tvInfo4, tvUpdate, tvUpdateStatement, tvInfo5, tvInfo6;
    ImageView backImageView;
    /**
     * This is read when the activity object is built, so it holds whatever was stored as
     * "profileData" at that moment. The "updatedata" saved by callLogin never replaces it.
     */
    Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses the dark or
        // light style.
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_update);
        if (SharedPref.with(this).isRegister()) {
            callLogin();
            if (profile.getUserData().getReleaseNotes() != null) {
                HomeActivity.releasenotes = profile.getUserData().getReleaseNotes();
            }
            // checkUpdate runs synchronously, so its flags are already set when the check below
            // chooses what to show. The reply to callLogin arrives later and does not change this
            // screen.
            checkUpdate();
        }
        update = findViewById(R.id.update);
        tvNew = findViewById(R.id.tvNew);
        tvInfo1 = findViewById(R.id.tvInfo1);
        tvInfo2 = findViewById(R.id.tvInfo2);
        tvInfo3 = findViewById(R.id.tvInfo3);
        tvInfo4 = findViewById(R.id.tvInfo4);
        tvUpdate = findViewById(R.id.tvUpdate);
        tvUpdateStatement = findViewById(R.id.tvUpdateStatement);
        // With no flag set, the screen only says the app is current and hides the button, the
        // statement, the heading and the four note lines. checkUpdate itself only ever sets major
        // or minor.
        if(!SharedPref.critical && !SharedPref.minor && !SharedPref.major){
            tvUpdate.setText("You currently have the latest version of the app available.");
            update.setVisibility(View.GONE);
            tvUpdateStatement.setVisibility(View.GONE);
            tvNew.setVisibility(View.GONE);
            tvInfo1.setVisibility(View.GONE);
            tvInfo2.setVisibility(View.GONE);
            tvInfo3.setVisibility(View.GONE);
            tvInfo4.setVisibility(View.GONE);

        } else {
            tvUpdate.setText(R.string.update_avail);
            tvUpdateStatement.setText(R.string.update_statement);
            update.setText(R.string.get_update);
        }

        if (SharedPref.with(this).isRegister() && profile.getUserData().getReleaseNotes() != null) {
            String releasenotes = HomeActivity.releasenotes;
                String[] splittext;
                // The notes are split at every hyphen and then padded or cut to exactly four
                // entries, so indexes 0 to 3 are always valid. For example, "-Fixes-Speed" gives
                // "", "Fixes", "Speed", null, and a fifth piece would be dropped.
                splittext = Arrays.copyOf(releasenotes.split("[-]"), 4);
                tvInfo1.setText(splittext[0]);
                tvInfo2.setText(splittext[1]);
                tvInfo3.setText(splittext[2]);
                tvInfo4.setText(splittext[3]);

        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://app.example/share.php"));
                startActivity(i);
            }
        });

        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen before settings opens, so going back from settings
                // does not return here.
                SharedPref.with(UpdateActivity.this).save("updateseen",true);
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                finish();
                startActivity(intent);
            }
        });
    }

    /**
     * Logs in again with the stored credentials and keeps the returned profile as "updatedata".
     */
    private void callLogin() {
        // Sends the email (trimmed and lower-cased) and the password from the stored "loginData"
        // JSON, plus the device's ANDROID_ID. If "loginData" is empty or lacks those keys, the
        // JSONException is logged and no request is sent.
        String loginData = SharedPref.with(this).getString("loginData",
                "");//getting login response

        try {
            JSONObject jsonObject = new JSONObject(loginData);
            HashMap<String, String> params = new HashMap<>();
            String android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);//device id

            params.put("email", jsonObject.getString("email").trim()
                    .toLowerCase());
            params.put("password", jsonObject.getString("password")
                    .trim());
            params.put("device_id", android_id);

            RestClient.get().apilogin(params).enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Response<Profile> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        // Only a status of "1" is stored. Any other status is ignored and shows no
                        // message.
                        if (response.body().getStatus().equalsIgnoreCase("1")) {

                            SharedPref.with(UpdateActivity.this).save("updatedata", response.body());

                        }
                    } else {
                        try {
                            JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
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
        } catch (JSONException e) {
            Log.e("error","callLogin: " + e);
            e.printStackTrace();
        }
    }

    // Compares the server's version with the installed one and sets the major/minor update flags
    private void checkUpdate(){

        try {
            // Versions are compared part by part as integers. Server "2.1.0" against installed
            // "2.0.5" sets major because the second part is larger, while "2.0.6" against "2.0.5"
            // sets minor. An equal or older version sets nothing.
            if (profile.getUserData().getReleaseNotes() != null) {
                if (profile.getUserData().getAndVersion() != null) {
                    HomeActivity.currentdate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                    String text = profile.getUserData().getAndVersion();
                    String[] textsplit = text.split("\\.");
                    String text2 = HomeActivity.currentVersionName;
                    String[] textsplit2 = text2.split("\\.");
                    // Any parse failure is swallowed and leaves the flags unchanged. Examples are
                    // a non-numeric part, or a version with only two parts once the first two
                    // parts match.
                    if (Integer.parseInt(textsplit[0]) > Integer.parseInt(textsplit2[0])) {
                        SharedPref.major = true;
                    } else if (Integer.parseInt(textsplit[0]) == Integer.parseInt(textsplit2[0])
                            && Integer.parseInt(textsplit[1]) > Integer.parseInt(textsplit2[1])) {
                        SharedPref.major = true;
                    } else if (Integer.parseInt(textsplit[0]) == Integer.parseInt(textsplit2[0])
                            && Integer.parseInt(textsplit[1]) == Integer.parseInt(textsplit2[1])
                            && Integer.parseInt(textsplit[2]) > Integer.parseInt(textsplit2[2])) {
                        SharedPref.minor = true;
                    }
                }
            }
        } catch (Exception e) { }

    }

    @Override
    public void onBackPressed() {
        // Uses the same exit as the back arrow: mark the screen as seen, close it and open
        // SettingsActivity.
        SharedPref.with(UpdateActivity.this).save("updateseen",true);
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        finish();
        startActivity(intent);
    }
}
