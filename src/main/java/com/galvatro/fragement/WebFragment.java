/*
 * Web tab. It loads the website address from string resources into an AdvancedWebView.
 */
package com.galvatro.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.galvatro.gospeltrumpetapp.R;

import im.delight.android.webview.AdvancedWebView;

/**
 * Web tab: the church's website.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        AdvancedWebView webView = view.findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.website));
        return view;
    }
}
