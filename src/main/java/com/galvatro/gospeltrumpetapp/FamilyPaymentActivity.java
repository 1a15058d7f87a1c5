/*
 * Collects card details, keeping the card number as space-separated four-digit groups and the
 * expiry as MM/YY while the user types, then on Pay checks the fields and posts them to a
 * card-token endpoint. The returned token feeds a second request chosen by type: a donation of the
 * "amount" extra when that extra existed at creation, otherwise a subscription for the "plan"
 * extra. Subscribing writes the returned subscription id and dates into the profile stored under
 * "profileData" and opens HomeActivity. Donating shows the server message and closes the screen.
 * One progress HUD covers both chained requests.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FamilyPaymentActivity extends AppCompatActivity {

    private static final char CARD_DATE_DIVIDER = '/';
    private static final char CARD_NUMBER_DIVIDER = ' ';
    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
    /**
     * MODULO is the value isInputCorrect receives. It tests (i + 1) % 5 == 0 on the shown text, so
     * spaces must sit at text indices 4, 9 and 14.
     */
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    /**
     * POSITION is the value concatString receives, and it counts over the bare digits. (i + 1) % 4
     * == 0 puts a space after digit indices 3, 7 and 11, which lands it at text indices 4, 9 and
     * 14, matching the check above.
     */
    private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
    private static final int CARD_DATE_TOTAL_SYMBOLS = 5; // size of pattern MM/YY
    private static final int CARD_DATE_TOTAL_DIGITS = 4; // max numbers of digits in pattern: MM + YY
    private static final int CARD_DATE_DIVIDER_MODULO = 3; // means divider position is every 3rd symbol beginning with 1
    /**
     * The date uses the same pairing: isInputCorrect expects '/' at text index 2, and concatString
     * appends it after digit index 1, so "1225" becomes "12/25".
     */
    private static final int CARD_DATE_DIVIDER_POSITION = CARD_DATE_DIVIDER_MODULO - 1; // means divider position is every 2nd symbol beginning with 0

    private static final int CARD_CVC_TOTAL_SYMBOLS = 3;

    ImageView backImageView;
    TextView payTextView, termsTextView;
    EditText etFamCardnumber,etFamName,etFamExpiration,etFamCVV;

    /**
     * 0 selects the subscription flow and 1 the donation flow. It is set once in onCreate and read
     * when the card token comes back.
     */
    int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //initialize FastSavePref
        FastSave.init(getApplicationContext());

        //set the light/dark theme
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else
            setTheme(R.style.AppTheme);

        // Inflated after setTheme so the views pick up the chosen light or dark theme.
        setContentView(R.layout.activity_enter_payment);
        //initialise
        backImageView = (ImageView) findViewById(R.id.backImageView);
        payTextView = (TextView) findViewById(R.id.payTextView);
        termsTextView = (TextView) findViewById(R.id.termsTextView);
        // This screen hides the layout's selected-plan label.
        findViewById(R.id.tvSelectedPlan).setVisibility(View.GONE);

        etFamCardnumber = (EditText) findViewById(R.id.etCardnumber);
        etFamName = (EditText) findViewById(R.id.etName);
        etFamExpiration = (EditText) findViewById(R.id.etExpiration);
        etFamCVV = (EditText) findViewById(R.id.etCVV);

        // Only the presence of the "amount" extra decides the mode; its value is sent later
        // unchanged as the donation amount.
        if (getIntent().getStringExtra("amount")!=null){
            payTextView.setText("Donate");
            type=1;
        }

        etFamCardnumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that already matches the pattern is left alone. Otherwise the digits are
                // pulled out, cut to 16 and regrouped: "12345" fails because index 4 is not a
                // space, and it becomes "1234 5". setText fires this watcher again, but the
                // rebuilt text always passes the check, so it does not loop.
                if (!isInputCorrect(s, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {
                    etFamCardnumber.setText(concatString(getDigitArray(s, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
                    // setText moves the cursor, so it is put back at the end and typing continues
                    // after the last character.
                    etFamCardnumber.setSelection(etFamCardnumber.getText().length());
                }
            }
        });
        etFamExpiration.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rebuild for the expiry: "123" fails at index 2 and becomes "12/3", and any
                // digits past the fourth are dropped.
                if (!isInputCorrect(s, CARD_DATE_TOTAL_SYMBOLS, CARD_DATE_DIVIDER_MODULO, CARD_DATE_DIVIDER)) {
                    etFamExpiration.setText(concatString(getDigitArray(s, CARD_DATE_TOTAL_DIGITS), CARD_DATE_DIVIDER_POSITION, CARD_DATE_DIVIDER));
                    etFamExpiration.setSelection(etFamExpiration.getText().length());
                }
            }
        });

        //click events
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean valid = true;

                if (etFamCardnumber.getText().toString().isEmpty()) {
                    etFamCardnumber.setError("Please enter card number");
                    valid = false;
                }

                // split drops trailing empty parts, so "12/" yields one part and is rejected, as
                // is text with no slash at all.
                if (etFamExpiration.getText().toString().isEmpty() || etFamExpiration.getText().toString().split("/").length != 2) {
                    etFamExpiration.setError("Please enter Correct Expiration");
                    valid = false;
                }

                if (etFamCVV.getText().toString().isEmpty()) {
                    etFamCVV.setError("Please enter CVC");
                    valid = false;
                }

                // All three checks run before returning, so every empty field shows its error at
                // once.
                if (!valid) return;

                final KProgressHUD progressHUD = KProgressHUD.create(FamilyPaymentActivity.this);
                progressHUD.show();

                HashMap<String, String> params = new HashMap<>();
                // The spaces added by the formatter are removed so only the digits are sent.
                params.put("card_number", etFamCardnumber.getText().toString().trim().toLowerCase().replace(" ", ""));
                // The check above ensured two parts, so index 1 exists. Month and year are sent as
                // typed; for example "12/25" gives "12" and "25".
                params.put("expire_month", etFamExpiration.getText().toString().trim().split("/")[0]);
                params.put("expire_year", etFamExpiration.getText().toString().trim().split("/")[1]);
                params.put("cvc", etFamCVV.getText().toString().trim());

                RestClient.get().apiCreateCardToken(params).enqueue(new Callback<CardResponse>() {

                    @Override
                    public void onResponse(Response<CardResponse> response, Retrofit retrofit) {
                        // The HUD is dismissed here and shown again below when a second request
                        // follows, so it stays visible across both calls.
                        progressHUD.dismiss();
                        if (response.isSuccess()) {
                            // A status of "1" means the token was created; any other status shows
                            // the body's message and stops.
                            if (response.body().status.equalsIgnoreCase("1")) {
                                progressHUD.show();
                                HashMap<String, String> params = new HashMap<>();
                                if (type==1){
                                    // The stored profile supplies the user id and email, so a
                                    // profile must already be saved under "profileData".
                                    Profile profile = SharedPref.with(FamilyPaymentActivity.this).getObject("profileData", Profile.class);
                                    params.put("user_id", profile.getUserData().user_id);
                                    params.put("email", profile.getUserData().getEmail());
                                    params.put("token", response.body().token);
                                    params.put("amount",getIntent().getStringExtra("amount"));
                                    RestClient.get().apiUserDonate(params).enqueue(new Callback<SubscriptionResponse>() {
                                        @Override
                                        public void onResponse(Response<SubscriptionResponse> response, Retrofit retrofit) {
                                            progressHUD.dismiss();
                                            // A successful HTTP reply with another status shows
                                            // the server's message, and a failed reply shows a
                                            // generic error. The screen stays open in both cases.
                                            if (response.isSuccess() && response.body().status.equals("1")) {
                                                Toast.makeText(FamilyPaymentActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else
                                                Toast.makeText(FamilyPaymentActivity.this, response.isSuccess() ? response.body().message : "Error occurred!", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            progressHUD.dismiss();
                                            Toast.makeText(FamilyPaymentActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    Profile profile = SharedPref.with(FamilyPaymentActivity.this).getObject("profileData", Profile.class);
                                    params.put("fam_user_id", profile.getUserData().user_id);
                                    params.put("fam_email", profile.getUserData().getEmail());
                                    params.put("token", response.body().token);
                                    // Carries the plan key chosen on the previous screen as the
                                    // subscription type.
                                    params.put("subscription_type", getIntent().getStringExtra("plan"));
                                    RestClient.get().apiCreateSubscription(params).enqueue(new Callback<SubscriptionResponse>() {
                                        @Override
                                        public void onResponse(Response<SubscriptionResponse> response, Retrofit retrofit) {
                                            progressHUD.dismiss();
                                            if (response.isSuccess() && response.body().status.equals("1")) {
                                                // The profile is read again, updated with the three
                                                // subscription fields and saved back, so later
                                                // screens see the new subscription.
                                                Profile user = SharedPref.with(FamilyPaymentActivity.this).getObject("profileData", Profile.class);
                                                user.getUserData().subscription_id = response.body().subscription_id;
                                                user.getUserData().subscription_date_to = response.body().subscription_date_to;
                                                user.getUserData().subscription_date_from = response.body().subscription_date_from;

                                                SharedPref.with(FamilyPaymentActivity.this).save("profileData", user);

                                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                // CLEAR_TOP closes the activities above an existing
                                                // HomeActivity in the task, this one included.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            } else
                                                Toast.makeText(FamilyPaymentActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            progressHUD.dismiss();
                                            Toast.makeText(FamilyPaymentActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } else
                                Toast.makeText(FamilyPaymentActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // An error reply is read as JSON and its "message" is shown. If
                                // the body is missing or is not such JSON, the exception is only
                                // logged and nothing is shown.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Toast.makeText(FamilyPaymentActivity.this, jObjError.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network or conversion failure on the token call shows a generic
                        // message, and the entered fields are kept for another try.
                        Toast.makeText(FamilyPaymentActivity.this, "Sorry, that didn't work!", Toast.LENGTH_SHORT).show();
                        progressHUD.dismiss();
                    }

                });
            }
        });

        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(intent);
            }
        });
    }

    private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
        // The text is valid when it is no longer than size, every index i where (i + 1) %
        // dividerPosition == 0 holds the divider, and every other index holds a digit. An empty
        // string passes.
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

    private String concatString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            // Slots left at '\0' by getDigitArray are skipped, so only real digits are written.
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                // i < length - 1 keeps a divider off the end of a full entry, so 16 digits end in
                // "3456" with no trailing space. Shorter input can end in one; for example, four
                // digits give "1234 ".
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    private char[] getDigitArray(final Editable s, final int size) {
        // A new char array starts filled with '\0', which marks the slots that no digit reaches.
        char[] digits = new char[size];
        int index = 0;
        // Non-digits such as spaces, slashes or pasted letters are skipped, and digits beyond size
        // are dropped.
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
