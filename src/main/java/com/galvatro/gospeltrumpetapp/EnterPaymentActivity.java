/*
 * Collects a card number, expiry and CVC for a paid plan or a donation. The first two fields are
 * reformatted as the user types, and pressing pay sends the card to the server to get a token. The
 * token then goes to a second request: a donation when an amount extra was passed (type 1),
 * otherwise a subscription for the plan extra. A successful subscription updates the stored
 * profile and refreshes it through callLogin, then sends the user to HomeActivity after a
 * thank-you dialog. In each TextWatcher, isInputCorrect checks the text, and getDigitArray with
 * concatString rebuild it when the check fails.
 */
package com.galvatro.gospeltrumpetapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.galvatro.object.CardResponse;
import com.galvatro.object.Profile;
import com.galvatro.object.SubscriptionResponse;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

/**
 * Which request follows tokenization depends only on the intent extras read in onCreate; apart
 * from the views, the activity keeps just the type flag.
 */
public class EnterPaymentActivity extends AppCompatActivity {

    //--------------------------------------------------------------------------------------------------------
    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
    /**
     * Passed to isInputCorrect, which tests (i + 1) % 5 == 0, so indexes 4, 9 and 14 must hold
     * spaces.
     */
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    /**
     * Passed to concatString, which appends a divider after digit slot i when (i + 1) % 4 == 0,
     * that is after slots 3, 7 and 11.
     */
    private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0

    private static final char CARD_NUMBER_DIVIDER = ' ';

    //--------------------------------------------------------------------------------------------------------
    private static final int CARD_DATE_TOTAL_SYMBOLS = 5; // size of pattern MM/YY
    private static final int CARD_DATE_TOTAL_DIGITS = 4; // max numbers of digits in pattern: MM + YY
    /**
     * Passed to isInputCorrect, so index 2 of the text must be the slash.
     */
    private static final int CARD_DATE_DIVIDER_MODULO = 3; // means divider position is every 3rd symbol beginning with 1
    /**
     * Passed to concatString, so the slash follows digit slot 1, the end of the month.
     */
    private static final int CARD_DATE_DIVIDER_POSITION = CARD_DATE_DIVIDER_MODULO - 1; // means divider position is every 2nd symbol beginning with 0

    private static final char CARD_DATE_DIVIDER = '/';

    //--------------------------------------------------------------------------------------------------------
    private static final int CARD_CVC_TOTAL_SYMBOLS = 3; // size of pattern CVC


    ImageView backImageView;
    TextView payTextView, termsTextView, tvPlan, tvSelectedPlan;
    EditText etCardnumber, etName, etExpiration, etCVV;
    /**
     * 0 means subscription and 1 means donation. It is set when an amount extra is present and
     * read in the token callback to pick the second request.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FastSave.init(getApplicationContext());
        // The theme is chosen before setContentView so the inflated layout uses it; FamilyActivity
        // reads the same dark key.
        if (SharedPref.with(EnterPaymentActivity.this).getBoolean("dark", false)){
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_enter_payment);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        payTextView = (TextView) findViewById(R.id.payTextView);
        tvPlan = (TextView) findViewById(R.id.tvPlan);
        tvSelectedPlan = (TextView) findViewById(R.id.tvSelectedPlan);
        termsTextView = (TextView) findViewById(R.id.termsTextView);
        etCardnumber = (EditText) findViewById(R.id.etCardnumber);
        etName = (EditText) findViewById(R.id.etName);
        etExpiration = (EditText) findViewById(R.id.etExpiration);
        etCVV = (EditText) findViewById(R.id.etCVV);


        // The plan is matched by substring, so any plan id containing monthly, yearly or 10usd
        // picks that label, and other values leave tvPlan unchanged. The same extra is later sent
        // unchanged as subscription_type.
        String plan = getIntent().getStringExtra("plan");
        if (plan != null) {
            if (plan.contains("monthly")) {
                tvPlan.setText(" $10/month plan.");
            } else if (plan.contains("yearly")) {
                tvPlan.setText(" $99/year plan.");
            } else if (plan.contains("10usd")) {
                tvPlan.setText(" $10/year plan.");
            }
        }

        // An amount extra switches the screen to donation mode and hides tvPlan. Because this runs
        // after the plan block, donation mode wins when both extras are present.
        String amount = getIntent().getStringExtra("amount");
        if (getIntent().getStringExtra("amount") != null) {
            payTextView.setText("Donate");
            tvPlan.setVisibility(View.GONE);
            tvSelectedPlan.setText(getResources().getString(R.string.donating) +" $" + amount);
            type = 1;
        }

        etCardnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // When the text breaks the pattern, up to 16 digits are pulled out and rebuilt
                // with spaces. setText fires this watcher again, but the rebuilt text passes the
                // check, so it stops after one round. Example: pasting 1234-5678 fails at index 4
                // and becomes "1234 5678 ", with a space after the second full group.
                if (!isInputCorrect(s, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {
                    etCardnumber.setText(concatString(getDigitArray(s, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
                    // Puts the cursor after the last character, where the next typed digit belongs
                    // once the whole text has been replaced.
                    etCardnumber.setSelection(etCardnumber.getText().length());
                }


            }
        });
        etExpiration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The same rebuild for MM/YY with at most 4 digits. Typing a third digit turns 123
                // into 12/3, and a fifth digit is dropped, so 12/345 becomes 12/34.
                if (!isInputCorrect(s, CARD_DATE_TOTAL_SYMBOLS, CARD_DATE_DIVIDER_MODULO, CARD_DATE_DIVIDER)) {
                    etExpiration.setText(concatString(getDigitArray(s, CARD_DATE_TOTAL_DIGITS), CARD_DATE_DIVIDER_POSITION, CARD_DATE_DIVIDER));
                    etExpiration.setSelection(etExpiration.getText().length());
                }

            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), TermsActivity.class));
            }
        });
        payTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run before the early return, so every empty field shows its own
                // error at once.
                boolean isValid = true;
                if (etCardnumber.getText().toString().isEmpty()) {
                    etCardnumber.setError("Please enter card number");
                    isValid = false;
                }

                // split drops trailing empty parts, so 12/ yields one part and is rejected, while
                // 12/25 yields two. Those two parts become expire_month and expire_year below.
                if (etExpiration.getText().toString().isEmpty() || etExpiration.getText().toString().split("/").length != 2) {
                    etExpiration.setError("Please enter Correct Expiration");

                    isValid = false;
                }
                if (etCVV.getText().toString().isEmpty()) {
                    etCVV.setError("Please enter CVC");
                            isValid = false;
                }
                if (!isValid) {
                    return;
                }
                // One HUD is reused: it is dismissed when the token reply arrives and shown again
                // for the second request.
                KProgressHUD hud=KProgressHUD.create(EnterPaymentActivity.this);
                hud.show();
                HashMap<String, String> data = new HashMap<>();
                // The formatting spaces are removed so only the digits are sent.
                data.put("card_number", etCardnumber.getText().toString().trim().toLowerCase().replace(" ",""));
                data.put("expire_month", etExpiration.getText().toString().trim().split("/")[0]);
                data.put("expire_year", etExpiration.getText().toString().trim().split("/")[1]);
                data.put("cvc", etCVV.getText().toString().trim());
                // The card is first exchanged for a token. Raw card data goes only into this
                // request, and the later requests carry the token instead.
                Call<CardResponse> call = RestClient.get().apiCreateCardToken(data);
                call.enqueue(new Callback<CardResponse>() {
                    @Override
                    public void onResponse(Response<CardResponse> response, Retrofit retrofit) {
                        hud.dismiss();
                        if (response.isSuccess()) {
                            // status is compared as a string; 1 means a token was issued, and any
                            // other value shows the server's message.
                            if (response.body().status.equalsIgnoreCase("1")) {
                                hud.show();
                                HashMap<String, String> data = new HashMap<>();
                                // Donation: the cached profile supplies user_id and email, and the
                                // amount is read again from the intent.
                                if (type == 1) {
                                    Profile profile = SharedPref.with(EnterPaymentActivity.this).getObject("profileData", Profile.class);
                                    data.put("user_id", profile.getUserData().user_id);
                                    data.put("email", profile.getUserData().getEmail());
                                    data.put("token", response.body().token);
                                    data.put("amount", getIntent().getStringExtra("amount"));
                                    Call<SubscriptionResponse> callsub = RestClient.get().apiUserDonate(data);
                                    callsub.enqueue(new Callback<SubscriptionResponse>() {
                                        @Override
                                        public void onResponse(Response<SubscriptionResponse> response, Retrofit retrofit) {
                                            hud.dismiss();
                                            // A successful reply with status 1 closes the screen.
                                            // An HTTP error shows a fixed message, because its
                                            // body is not read.
                                            if (response.isSuccess() && response.body().status.equals("1")) {
                                                Toast.makeText(EnterPaymentActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                Toast.makeText(EnterPaymentActivity.this, response.isSuccess() ? response.body().message : "An Error occurred!", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            hud.dismiss();
                                            Toast.makeText(EnterPaymentActivity.this, "An Error occurred!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Subscription: the plan extra is sent as subscription_type.
                                    Profile profile = SharedPref.with(EnterPaymentActivity.this).getObject("profileData", Profile.class);
                                    data.put("user_id", profile.getUserData().user_id);
                                    data.put("email", profile.getUserData().getEmail());
                                    data.put("token", response.body().token);
                                    data.put("subscription_type", getIntent().getStringExtra("plan"));
                                    Call<SubscriptionResponse> callsub = RestClient.get().apiCreateSubscription(data);
                                    callsub.enqueue(new Callback<SubscriptionResponse>() {
                                        @Override
                                        public void onResponse(Response<SubscriptionResponse> response, Retrofit retrofit) {
                                            hud.dismiss();
                                            // The new subscription id and date range are written
                                            // into the cached profile and saved under profileData.
                                            // callLogin later overwrites that entry with the
                                            // server's login reply.
                                            if (response.isSuccess() && response.body().status.equals("1")) {
                                                Profile profile = SharedPref.with(EnterPaymentActivity.this).getObject("profileData", Profile.class);
                                                profile.getUserData().subscription_id = response.body().subscription_id;
                                                profile.getUserData().subscription_date_to = response.body().subscription_date_to;
                                                profile.getUserData().subscription_date_from = response.body().subscription_date_from;
                                                SharedPref.with(EnterPaymentActivity.this).save("profileData", profile);
                                                callLogin();
                                                AlertDialog.Builder dialog = new AlertDialog.Builder(EnterPaymentActivity.this);
                                                // The dialog can't be cancelled, so OK is the only
                                                // way on. It closes this screen and opens
                                                // HomeActivity with no transition animation.
                                                dialog.setCancelable(false);
                                                dialog.setMessage(getResources().getString(R.string.thank_you_for_payment)).setCancelable(
                                                        false).setPositiveButton("OK",
                                                        (dialog1, id) -> {
                                                            Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                                                            in.putExtra("from", "home");
                                                            finish();
                                                            startActivity(in);
                                                            overridePendingTransition(0, 0);
                                                            Log.e("hide", "onResponse: ");
                                                        });
                                                dialog.create().show();
                                            } else {
                                                Toast.makeText(EnterPaymentActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            hud.dismiss();
                                            Toast.makeText(EnterPaymentActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(EnterPaymentActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // For an HTTP error, the error body is read as JSON with a message
                            // field. If reading or parsing fails, the exception is only printed
                            // and no toast appears.
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Toast.makeText(EnterPaymentActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Toast.makeText(EnterPaymentActivity.this, "Sorry, that didn't work!", Toast.LENGTH_SHORT).show();
                        hud.dismiss();

                    }
                });


            }
        });

    }

    /**
     * Logs in again with the saved email and password to fetch a fresh profile after a
     * subscription. The email comes from the JSON stored under loginData, and the device's
     * ANDROID_ID is sent as device_id. If the stored text is not valid JSON or has no email, the
     * JSONException is logged and no request is made.
     */
    private void callLogin() {
        String loginData = SharedPref.with(EnterPaymentActivity.this).getString("loginData", "");
        JSONObject loginJson = null;
        try {
            loginJson = new JSONObject(loginData);
            HashMap<String, String> data = new HashMap<>();
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String pass = SharedPref.with(EnterPaymentActivity.this).getString("password", " password");
            data.put("email", loginJson.getString("email").trim().toLowerCase());
            data.put("password", pass);
            data.put("device_id", android_id);
            Call<Profile> call = com.galvatro.webservice.RestClient.get().apilogin(data);
            call.enqueue(new retrofit.Callback<Profile>() {
                @Override
                public void onResponse(retrofit.Response<Profile> response, Retrofit retrofit) {
                    // Only a successful reply with status 1 replaces profileData. Any other
                    // outcome leaves the profile saved by the subscription callback in place.
                    if (response.isSuccess()) {
                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                            Timber.e("Login Response: " + new Gson().toJson(response.body()));
                            SharedPref.with(EnterPaymentActivity.this).save("profileData", response.body());
                            try {
                                // The profile is turned back into JSON so that data.expired can be
                                // read. A missing data object or flag throws JSONException, which
                                // is printed.
                                JSONObject profileJson = new JSONObject(new Gson().toJson(response.body()));
                                JSONObject data = profileJson.getJSONObject("data");
                                if (data.getBoolean("expired")) {
                                    // the builder is prepared but never shown
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(EnterPaymentActivity.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage(getResources().getString(R.string.subscription_expired)).setCancelable(
                                            false).setPositiveButton("OK",
                                            (dialog1, id) -> {
                                                SharedPref.with(EnterPaymentActivity.this).save("subrenewed", false);
                                                Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                                                in.putExtra("from", "home");
                                                finish();
                                                startActivity(in);
                                                overridePendingTransition(0, 0);
                                                Log.e("hide", "onResponse: ");
                                            });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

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
        } catch (JSONException e) {
            Log.e("error", "callLogin: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Length must not exceed size. Positions where (i + 1) % dividerPosition == 0 must hold the
     * divider, and all others must be digits. With the card's 5, "1234 5" passes while 12345 fails
     * at index 4. Empty text passes, so a cleared field is never rebuilt.
     */
    private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
        boolean isCorrect = s.length() <= size;
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (i + 1) % dividerPosition == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * Skips unused zero slots from getDigitArray and appends a divider after slot i when (i + 1) %
     * dividerPosition == 0, except after the last slot. So a full card gives "1234 5678 9012 3456"
     * with no trailing space. Digits fill from the front, so zero slots only come at the end.
     */
    private String concatString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Copies digits in order into a fixed-size array, ignoring dividers and other characters, and
     * stops once size digits are collected. Unfilled slots stay as char 0, which concatString
     * skips.
     */
    private char[] getDigitArray(final Editable s, final int size) {
        char[] digits = new char[size];
        int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }
}
