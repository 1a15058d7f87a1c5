/*
 * Shows the user's subscription page in a web view and returns to SettingsActivity from the back
 * arrow. The page address is a string resource with the stored profile's user_id appended. The
 * dark-theme preference picks both the activity theme and which of the two resources is used.
 */
package com.galvatro.gospeltrumpetapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;

import im.delight.android.webview.AdvancedWebView;

public class ViewSubscription extends Activity {
    private ImageView backImageView;
    AdvancedWebView viewsubscription;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        String user_id = SharedPref.with(this).getObject("profileData", Profile.class)
                .getUserData().user_id;

        setContentView(R.layout.activity_view_subscription);
        viewsubscription = (AdvancedWebView) findViewById(R.id.viewSub);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            // The id is appended directly with no separator, so the resource text must end exactly
            // where the id belongs.
            viewsubscription.loadUrl(getString(R.string.viewdarksubscription) + user_id);
        } else {
            viewsubscription.loadUrl(getString(R.string.viewsubscription) + user_id);
        }
        viewsubscription.getSettings().setJavaScriptEnabled(true);
        viewsubscription.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Returning false makes every link load inside this web view instead of being handed to
        // another app.
        viewsubscription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });


        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                finish();
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so settings appears in place of
                // this screen without a visible switch.
                overridePendingTransition(0, 0);
            }
        });
    }

}
