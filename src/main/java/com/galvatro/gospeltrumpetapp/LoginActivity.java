/*
 * Logs in with email and password. The button handler checks both fields are filled, then
 * callLogin posts the normalized email, the password and the device's ANDROID_ID. On server status
 * "1" it saves the profile, then the credentials twice: as the "loginData" JSON and as separate
 * "email" and "password" keys. It then replaces itself with HomeActivity for a verified user or
 * VerifyActivity otherwise. Refusals show the body's message, HTTP errors show the error body's
 * "message", and network failures show a fixed toast.
 */
package com.galvatro.gospeltrumpetapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Email and password login. A successful login stores the profile and the credentials that every
 * silent re-login reads.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        findViewById(R.id.tvForgot).setOnClickListener(v ->
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class)));
        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            if (etEmail.getText().toString().isEmpty()) {
                etEmail.setError("Please enter your email address");
            } else if (etPassword.getText().toString().isEmpty()) {
                etPassword.setError("Please enter your password");
            } else {
                callLogin(etEmail.getText().toString().trim().toLowerCase(), etPassword.getText().toString().trim());
            }
        });
    }

    private void callLogin(String email, String password) {
        final KProgressHUD progressHUD = KProgressHUD.create(this);
        progressHUD.show();
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("device_id", deviceId);
        RestClient.get().apilogin(params).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Response<Profile> response, Retrofit retrofit) {
                progressHUD.dismiss();
                if (response.isSuccess()) {
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        // Storing this profile is what makes SharedPref.isRegister return true
                        // from now on.
                        SharedPref.with(LoginActivity.this).save("profileData", response.body());
                        try {
                            // The same credentials go into both the JSON and the separate keys
                            // below; ChangepwdActivity keeps both in step.
                            JSONObject loginData = new JSONObject();
                            loginData.put("email", email);
                            loginData.put("password", password);
                            SharedPref.with(LoginActivity.this).save("loginData", loginData.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPref.with(LoginActivity.this).save("password", password);
                        SharedPref.with(LoginActivity.this).save("email", email);
                        Intent intent;
                        // An unverified user, or one whose "verified" key is missing and so
                        // defaults to false, goes to VerifyActivity.
                        if (response.body().getUserData().verified) {
                            intent = new Intent(LoginActivity.this, HomeActivity.class);
                            // CLEAR_TOP removes screens above an existing HomeActivity instead of
                            // stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            intent = new Intent(LoginActivity.this, VerifyActivity.class);
                        }
                        // Finishing first drops the login screen from the back stack, so Back from
                        // the next screen does not return here.
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // The error body is read as JSON with a "message" field. A body of any
                        // other shape is caught and no toast is shown.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressHUD.dismiss();
                Toast.makeText(LoginActivity.this, "Sorry, that didn't work!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
