/*
 * Sends a password-reset request for the typed email address and reports the server's answer. A
 * blank field only shows an inline error. Otherwise a progress overlay appears, and the address is
 * trimmed, lowercased and posted as the "email" parameter through RestClient's apiForgotpassword.
 * On a response, a status of "1" opens a dialog that leads to the login screen, any other status
 * toasts the server message, and an HTTP error toasts the "message" field of the error body. A
 * network failure toasts a fixed apology.
 */
package com.galvatro.gospeltrumpetapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class ResetPasswordActivity extends AppCompatActivity {
    private ImageView backImageView;
    EditText etEmail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme follows the saved "dark" flag and must be set before the layout is inflated.
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_reset_password);

        etEmail = findViewById(R.id.etEmail);
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.getHelp)).setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; in that case no request is sent and
                // no overlay appears.
                if (etEmail.getText().toString().isEmpty()) {
                    etEmail.setError("Please enter your email address");
                } else {
                    // The overlay is final so both callbacks can reach it, and every response path
                    // dismisses it so it never outlives the request.
                    final KProgressHUD progressHUD = KProgressHUD.create(ResetPasswordActivity.this);
                    progressHUD.show();

                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", etEmail.getText().toString().trim().toLowerCase());

                    RestClient.get().apiForgotpassword(params).enqueue(new Callback<Profile>() {
                        @Override
                        public void onResponse(Response<Profile> response, Retrofit retrofit) {
                            progressHUD.dismiss();
                            if (response.isSuccess()) {
                                // An HTTP success is not enough: only a body status of "1" means
                                // the reset was accepted, and anything else is shown as the
                                // server's own message.
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                                    // The dialog cannot be dismissed by back or an outside tap, so
                                    // OK is the only way out and it always leads to the login
                                    // screen.
                                    builder.setCancelable(false);
                                    builder.setMessage(getResources().getString(R.string.password_reset))
                                            .setCancelable(false)
                                            .setPositiveButton("OK", (dialog, id) -> {

                                                                Intent intent = new Intent(ResetPasswordActivity.this.getApplicationContext(), LoginActivity.class);
                                                                intent.putExtra("from", "home");
                                                                // Finishing before starting LoginActivity keeps this
                                                                // screen off the back stack, and the zero transition
                                                                // arguments switch screens without animation.
                                                                ResetPasswordActivity.this.finish();
                                                                ResetPasswordActivity.this.startActivity(intent);
                                                                ResetPasswordActivity.this.overridePendingTransition(0, 0);
                                                                Log.e("hide", "onResponse: ");
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    Toast.makeText(ResetPasswordActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                try {
                                    // For HTTP errors the raw error body is expected to be JSON
                                    // with a "message" field; if reading or parsing fails, the
                                    // stack trace is printed and the user sees nothing.
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    Toast.makeText(ResetPasswordActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Network or conversion failures get a fixed message because there is
                            // no server text to show.
                            Toast.makeText(ResetPasswordActivity.this, "Sorry, that didn't work!", Toast.LENGTH_LONG).show();
                            progressHUD.dismiss();
                        }
                    });
                }
            }
        });
    }


}
