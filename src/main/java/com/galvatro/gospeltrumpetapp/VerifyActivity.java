/*
 * Checks a six-character verification code typed by the user and, if the server accepts it,
 * finishes signing in. callLogin sends the code together with the credentials stored in
 * "loginData". When the status is "1", it saves the returned profile as "profileData" and calls
 * callLogin2. callLogin2 logs in again without the code, saves the profile again and opens
 * HomeActivity. Every rejection or failure is reported through setAlert, which shows whatever text
 * was last put in the static alert field.
 */
package com.galvatro.gospeltrumpetapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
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

public class VerifyActivity extends AppCompatActivity {
    /**
     * These static fields are shared by every instance of this screen and keep their values after
     * it closes. The network callbacks pass messages to setAlert through alert, and callLogin
     * reads code.
     */
    private static String alert = "";
    private static String code = "";
    private static String email = "";
    private static String password = "";
    EditText etCode;
    TextView tvVerify;
    ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_verify);
        etCode = findViewById(R.id.etCode);
        tvVerify = findViewById(R.id.tvVerify);
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        password = SharedPref.with(this).getString("password", password);
        email = SharedPref.with(this).getString("email", email);
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any input that is not exactly six characters, including empty input, gets the
                // same invalid-code alert. The content is not checked, so "abcdef" is passed on to
                // the server.
                code = etCode.getText().toString();
                if (code.isEmpty()){
                    alert = getString(R.string.invalid);
                    setAlert();
                } else if (code.length()<6){
                    alert = getString(R.string.invalid);
                    setAlert();
                } else if (code.length()>6){
                    alert = getString(R.string.invalid);
                    setAlert();
                }else {
                    callLogin();
                }
            }
        });
    }

    /**
     * The request is the stored login plus "code". The status field in the body, not the HTTP
     * result alone, decides success.
     */
    public void callLogin() {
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
            params.put("code", code);

            RestClient.get().apilogin(params).enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Response<Profile> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        if (response.body().getStatus().equalsIgnoreCase("1")) {

                            SharedPref.with(VerifyActivity.this).save("profileData",
                                    response.body());
                            callLogin2();
                        } else {
                            // Any other status shows the message returned by the server.
                            alert = response.body().getMessage();
                            setAlert();
                        }
                    } else {
                        // For HTTP errors the body is read as JSON with a "message" key. If that
                        // fails, no alert appears and the exception is only printed.
                        try {
                            JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
                            alert = jsonObjectError.getString("message");
                            setAlert();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.e(t);
                    // When no response arrives at all, a fixed message is shown instead.
                    alert = "Sorry, that didn't work!";
                    setAlert();
                }
            });
        } catch (JSONException e) {
            Log.e("error","callLogin: " + e);
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    /**
     * Only a status of "1" moves on to HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities above an existing HomeActivity. All other outcomes show no alert and leave the
     * user on this screen.
     */
    private void callLogin2() {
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
                        if (response.body().getStatus().equalsIgnoreCase("1")) {

                            SharedPref.with(VerifyActivity.this).save("profileData",
                                    response.body());
                            Intent intent = new Intent(VerifyActivity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            finish();
                            startActivity(intent);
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
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    /**
     * The dialog can only be closed with OK, which does nothing else. Its message is read from the
     * static alert field at call time, so alert must be set first. The local dialog variable below
     * hides that field.
     */
    private void setAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(alert)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
