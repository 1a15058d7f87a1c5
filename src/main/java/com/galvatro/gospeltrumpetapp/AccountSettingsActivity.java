/*
 * Shows the signed-in user's email from the stored profile and links to the password, subscription
 * and family-plan screens. The subscription and family-plan entries are shown only when the stored
 * profile has a non-empty subscription id. Logout posts the user id to the server. Only when the
 * server replies with status "1" does it stop playback and the foreground service, clear both
 * preference stores, and restart MainActivity in a fresh task. Any other reply, or a network
 * failure, only shows a toast and leaves the user signed in.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.service.ForegroundService;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AccountSettingsActivity extends AppCompatActivity {

    private ImageView backImageView;

    TextView tvChangepwd,tvLogout,tvEmail,tvViewSubscription,tvFamilyPlan,subEnd,subEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView because it only applies to views inflated after
        // it is set.
        Boolean isDarkTheme = SharedPref.with(this).getBoolean("dark",false);
        if (isDarkTheme){
            setTheme(R.style.AppDarkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_account_settings);

        backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvEmail = findViewById(R.id.tvEmail);

        // The profile is read from the SharedPref store under "profileData", the same key the
        // logout handler reads and the same store it later wipes.
        Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);



        tvEmail.setText(profile.getUserData().getEmail());

        tvChangepwd=(TextView)findViewById(R.id.tvChangePasswd);
        tvChangepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AccountSettingsActivity.this, ChangepwdActivity.class);
                startActivity(i);
            }
        });


        String subId = profile.getUserData().getSubscription_id();


        tvViewSubscription=findViewById(R.id.tv_viewsubscription);
        tvViewSubscription.setOnClickListener(v -> {

            Intent i = new Intent(AccountSettingsActivity.this, ViewSubscription.class);
            startActivity(i);

        });

        tvFamilyPlan=findViewById(R.id.tvFamilyPlan);
        tvFamilyPlan.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, FamilyActivity.class);
            startActivity(i);
        });

        // An empty subscription id hides both subscription-related entries together; any non-empty
        // value shows both.
        if(subId.isEmpty()){
            tvViewSubscription.setVisibility(View.GONE);
            tvFamilyPlan.setVisibility(View.GONE);
        } else {
            tvViewSubscription.setVisibility(View.VISIBLE);
            tvFamilyPlan.setVisibility(View.VISIBLE);
        }

        tvLogout=findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The profile is read again at click time rather than reusing the one from
                // onCreate, so the request carries whatever user id is stored when Logout is
                // tapped.
                Profile profileData = SharedPref.with(AccountSettingsActivity.this).getObject("profileData", Profile.class);
                HashMap<String,String> requestData = new HashMap<>();
                requestData.put("user_id", profileData.getUserData().user_id);
                RestClient.get().apiLogout(requestData).enqueue(new Callback<Profile>() {
                    @Override
                    public void onResponse(Response<Profile> response, Retrofit retrofit) {
                        // Both a successful HTTP result and a body status of "1" are required;
                        // every other outcome falls through to the toast and leaves all stored
                        // data in place.
                        if(response.isSuccess() && response.body().getStatus().equals("1")) {
                            // When a player exists but is not playing, notification id 1 is
                            // cancelled directly before the player is stopped and the service is
                            // ended.
                            if(CurrentPlaying.simpleExoPlayer != null && !CurrentPlaying.simpleExoPlayer.isPlaying()) {
                                ForegroundService.notificationManager.cancel(1);
                            }
                            CurrentPlaying.stopSimpleExoPlayer();

                            Intent serviceIntent = new Intent(AccountSettingsActivity.this, ForegroundService.class);
                            stopService(serviceIntent);

                            SharedPref.with(AccountSettingsActivity.this).removeAll();

                            // A second preference file named "PREFERENCE" is cleared separately
                            // from the SharedPref store; apply() writes the change in the
                            // background without blocking.
                            SharedPreferences preferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.apply();

                            finish();

                            // NEW_TASK together with CLEAR_TASK empties the back stack, so
                            // pressing Back on MainActivity cannot return to screens that belonged
                            // to the signed-in session.
                            Intent intentMain = new Intent(getApplicationContext(),MainActivity.class);
                            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intentMain);

                            // Passing 0 for both animations switches off the transition between
                            // this activity and the relaunched MainActivity.
                            overridePendingTransition(0,0);
                        } else {
                            Toast.makeText(AccountSettingsActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure shows the same message as a rejected logout, and there
                        // is no retry.
                        Toast.makeText(AccountSettingsActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
