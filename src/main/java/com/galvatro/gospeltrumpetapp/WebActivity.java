/*
 * Shows a web page in an AdvancedWebView. onCreate loads the string resource that pageUrl returns,
 * and subclasses such as TermsActivity override pageUrl to show another page. The Back key first
 * steps back through the page's history and closes the screen only when there is none.
 */
package com.galvatro.gospeltrumpetapp;

import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.utils.SharedPref;

import im.delight.android.webview.AdvancedWebView;

/**
 * The About page. TermsActivity shows the terms page the same way.
 */
public class WebActivity extends AppCompatActivity {
    AdvancedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPref.with(this).getBoolean("dark", false)) {
            setTheme(R.style.AppDarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        // pageUrl is called during onCreate, so an override must not rely on fields that a
        // subclass sets later.
        webView.loadUrl(getString(pageUrl()));
        findViewById(R.id.imageView).setOnClickListener(v -> finish());
    }

    /**
     * Returns a string resource id, not an address; onCreate turns it into the URL.
     */
    protected int pageUrl() {
        return R.string.about_page;
    }

    @Override
    public void onBackPressed() {
        // Back stays inside the web history until it runs out, then the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
