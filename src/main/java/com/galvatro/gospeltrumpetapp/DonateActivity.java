/*
 * Donation screen. A guest tapping Donate is sent to LoginActivity without the amount being
 * checked. A registered user must enter an amount, which is passed on to EnterPaymentActivity.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.utils.SharedPref;

/**
 * Donation amount, paid on the card payment screen. Payment needs a profile, so guests log in
 * first.
 */
public class DonateActivity extends AppCompatActivity {
    EditText etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_donate);
        etAmount = findViewById(R.id.etAmount);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        findViewById(R.id.btnDonate).setOnClickListener(v -> {
            // Login comes first: an amount typed by a guest is not carried to the login screen.
            if (!SharedPref.with(this).isRegister()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (etAmount.getText().toString().trim().isEmpty()) {
                etAmount.setError("Please enter an amount");
            } else {
                Intent intent = new Intent(this, EnterPaymentActivity.class);
                // The trimmed text is passed as entered; it is not parsed as a number here.
                intent.putExtra("amount", etAmount.getText().toString().trim());
                startActivity(intent);
            }
        });
    }
}
