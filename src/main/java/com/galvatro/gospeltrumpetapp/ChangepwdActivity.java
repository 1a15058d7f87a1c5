/*
 * Changes the password in two steps. A button handler checks that both fields are filled, then
 * changePassword sends the user id from the stored profile with the old and new passwords. On
 * server status "1" the new password is written into both stored copies: the "loginData" JSON and
 * the plain "password" key. The screen then closes. Server messages and error-body messages are
 * shown as toasts.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Changes the password on the server and in the stored credentials, so silent re-login keeps
 * working.
 */
public class ChangepwdActivity extends AppCompatActivity {
    EditText etOldPassword, etNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_changepwd);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        findViewById(R.id.btnChange).setOnClickListener(v -> {
            // Checks the untrimmed text, so input made only of spaces passes and is sent as an
            // empty string after trimming.
            if (etOldPassword.getText().toString().isEmpty()) {
                etOldPassword.setError("Please enter your current password");
            } else if (etNewPassword.getText().toString().isEmpty()) {
                etNewPassword.setError("Please enter a new password");
            } else {
                changePassword(etNewPassword.getText().toString().trim());
            }
        });
    }

    private void changePassword(String newPassword) {
        final KProgressHUD progressHUD = KProgressHUD.create(this);
        progressHUD.show();
        HashMap<String, String> params = new HashMap<>();
        // Assumes a profile is stored. With none, getObject returns null and this line throws a
        // NullPointerException.
        params.put("user_id", SharedPref.with(this).getObject("profileData", Profile.class).getUserData().user_id);
        params.put("old_password", etOldPassword.getText().toString().trim());
        params.put("new_password", newPassword);
        RestClient.get().apiChangePassword(params).enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Response<Profile> response, Retrofit retrofit) {
                progressHUD.dismiss();
                // isSuccess only means an HTTP success code; the body's status decides whether the
                // server accepted the change.
                if (response.isSuccess()) {
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        try {
                            // Rewrites only the password inside the stored JSON, keeping its
                            // email. If nothing parseable is stored, the exception is caught, and
                            // the plain "password" key below is still saved.
                            JSONObject loginData = new JSONObject(SharedPref.with(ChangepwdActivity.this).getString("loginData", ""));
                            loginData.put("password", newPassword);
                            SharedPref.with(ChangepwdActivity.this).save("loginData", loginData.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SharedPref.with(ChangepwdActivity.this).save("password", newPassword);
                        finish();
                    }
                    // Shown whatever the status, so a refusal with status other than "1" also
                    // reports the server's message while the screen stays open.
                    Toast.makeText(ChangepwdActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Expects a JSON error body with a "message" field. Anything else is
                        // caught and no toast appears.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        Toast.makeText(ChangepwdActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressHUD.dismiss();
                Toast.makeText(ChangepwdActivity.this, "Sorry, that didn't work!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
