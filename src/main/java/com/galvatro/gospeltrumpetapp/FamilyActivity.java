/*
 * Shows a web page for the signed-in user in an AdvancedWebView. The URL is a string resource
 * picked by the dark-theme preference, with the stored user id appended. JavaScript and plugins
 * are turned on, links open in the same view, and the image view closes the screen.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.utils.SharedPref;

import im.delight.android.webview.AdvancedWebView;

public class FamilyActivity extends AppCompatActivity {
    AdvancedWebView family;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(FamilyActivity.this).getBoolean("dark", false)){
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        // The page URL needs the user id from the profile cached under profileData.
        Profile profile= SharedPref.with(FamilyActivity.this).getObject("profileData", Profile.class);
        String user_id = profile.getUserData().user_id;

        setContentView(R.layout.activity_family);
        family = findViewById(R.id.llfamily);
        if (SharedPref.with(FamilyActivity.this).getBoolean("dark", false)){
            family.loadUrl(getString(R.string.dark_family_plan)+user_id);
        } else {
            family.loadUrl(getString(R.string.family_plan)+user_id);
        }
        family.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = family.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        family.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        ImageView imageView=findViewById(R.id.imageView);
        imageView.setOnClickListener(v -> finish());
    }


}
