/*
 * Opens the page named by the admin_page string resource in an embedded web view with JavaScript
 * and plugins enabled. Every link the page follows stays inside the view. Back first moves through
 * the view's page history and closes the screen only when no earlier page is left. The top image
 * also closes the screen directly.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.utils.SharedPref;

import im.delight.android.webview.AdvancedWebView;

public class AdminActivity extends AppCompatActivity {
    AdvancedWebView admin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean isDarkTheme = SharedPref.with(this).getBoolean("dark",false);
        if (isDarkTheme){
            setTheme(R.style.AppDarkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_admin);

        admin=(AdvancedWebView)findViewById(R.id.adminPanel);
        admin.loadUrl(this.getString(R.string.admin_page));
        admin.getSettings().setJavaScriptEnabled(true);
        admin.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Returning false makes the web view load every link itself instead of handing it to
        // another app.
        admin.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        ImageView imageView=(ImageView)findViewById(R.id.imageView);

        imageView.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the web view has history; only then does the
        // default behaviour close the activity.
        if (admin.canGoBack()){
            admin.goBack();
        }else {
            super.onBackPressed();
        }
    }
}
