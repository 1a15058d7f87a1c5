/*
 * Offers four family plans as tappable rows. Tapping a row stores its plan key in plan, gives that
 * row the darker background and resets the other three to the light one. Continue opens
 * FamilyPaymentActivity with the current key as the "plan" extra, which that screen sends as the
 * subscription type.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.utils.SharedPref;

public class FamilySubscriptionActivity extends AppCompatActivity {

    LinearLayout llChildMonthly, llChildYearly, llSpouseMonthly, llSpouseYearly;
    ImageView backImageView;
    TextView continueTextView;

    /**
     * Sent unchanged when Continue is pressed before any row is tapped; none of the four rows sets
     * this value.
     */
    String plan = "billed_yearly";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the light/dark theme
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else
            setTheme(R.style.AppTheme);

        // Inflated after setTheme so the chosen theme applies to the views.
        setContentView(R.layout.activity_family_subscription);
        //initialise
        backImageView = (ImageView) findViewById(R.id.backImageView);
        continueTextView = (TextView) findViewById(R.id.continueTextView);
        //click events
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llChildMonthly = (LinearLayout) findViewById(R.id.llChildMonthly);
        // The listener uses rows that are assigned further down. This works because no click can
        // arrive before onCreate has assigned all four.
        llChildMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plan = "child_monthly";
                // #c9c9c9 marks the selected row and #efefef the others. Each listener sets all
                // four rows, so only one row looks selected at a time.
                llChildMonthly.setBackgroundColor(Color.parseColor("#c9c9c9"));
                llChildYearly.setBackgroundColor(Color.parseColor("#efefef"));
                llSpouseMonthly.setBackgroundColor(Color.parseColor("#efefef"));
                llSpouseYearly.setBackgroundColor(Color.parseColor("#efefef"));

            }
        });
        llChildYearly = (LinearLayout) findViewById(R.id.llChildYearly);
        llChildYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plan = "child_yearly";
                llChildMonthly.setBackgroundColor(Color.parseColor("#efefef"));
                llChildYearly.setBackgroundColor(Color.parseColor("#c9c9c9"));
                llSpouseMonthly.setBackgroundColor(Color.parseColor("#efefef"));
                llSpouseYearly.setBackgroundColor(Color.parseColor("#efefef"));

            }
        });
        llSpouseMonthly = (LinearLayout) findViewById(R.id.llSpouseMonthly);
        llSpouseMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plan = "spouse_monthly";
                llChildMonthly.setBackgroundColor(Color.parseColor("#efefef"));
                llChildYearly.setBackgroundColor(Color.parseColor("#efefef"));
                llSpouseMonthly.setBackgroundColor(Color.parseColor("#c9c9c9"));
                llSpouseYearly.setBackgroundColor(Color.parseColor("#efefef"));

            }
        });
        llSpouseYearly = (LinearLayout) findViewById(R.id.llSpouseYearly);
        llSpouseYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plan = "spouse_yearly";
                llChildMonthly.setBackgroundColor(Color.parseColor("#efefef"));
                llChildYearly.setBackgroundColor(Color.parseColor("#efefef"));
                llSpouseMonthly.setBackgroundColor(Color.parseColor("#efefef"));
                llSpouseYearly.setBackgroundColor(Color.parseColor("#c9c9c9"));

            }
        });
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plan is read at click time, so it holds the key of the last row tapped, or the
                // default.
                Intent intent = new Intent(getApplicationContext(), FamilyPaymentActivity.class);
                intent.putExtra("plan", plan);
                startActivity(intent);
            }
        });
    }
}
