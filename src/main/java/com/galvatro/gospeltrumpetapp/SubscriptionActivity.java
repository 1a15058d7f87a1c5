/*
 * Plan choice. The monthly and yearly options open EnterPaymentActivity with the plan code under
 * the "plan" extra, and the family option opens FamilySubscriptionActivity.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.utils.SharedPref;

/**
 * Plan choice: a personal plan goes on to card payment, the family plans to their own screen.
 */
public class SubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_subscription);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        findViewById(R.id.tvMonthly).setOnClickListener(v -> openPayment("billed_monthly"));
        findViewById(R.id.tvYearly).setOnClickListener(v -> openPayment("billed_yearly"));
        findViewById(R.id.tvFamily).setOnClickListener(v ->
                startActivity(new Intent(this, FamilySubscriptionActivity.class)));
    }

    /**
     * Only the plan code is passed; unlike DonateActivity, this screen makes no login check before
     * payment.
     */
    private void openPayment(String plan) {
        Intent intent = new Intent(this, EnterPaymentActivity.class);
        intent.putExtra("plan", plan);
        startActivity(intent);
    }
}
