/*
 * Shows a web page inside the app in a WebView with JavaScript on, keeps link navigation in that
 * view, and closes the screen from its back button.
 */
package com.bradetro.vibolive_1.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bradetro.vibolive_1.R;

/**
 * In-app browser: opens the address given in the "web_url" extra as it is.
 */
public class vibo_browser extends Activity {

    WebView wb_browser;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vibo_browser);

        wb_browser = findViewById(R.id.wb_browser);
        wb_browser.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps clicked links loading in this view rather than handing
        // them to another app.
        wb_browser.setWebViewClient(new WebViewClient());

        String web_url = getIntent().getStringExtra("web_url");
        // With no extra, nothing is loaded and the view stays blank.
        if (web_url != null) wb_browser.loadUrl(web_url);

        ImageView btn_browser_back = findViewById(R.id.btn_browser_back);
        btn_browser_back.setOnClickListener(v -> finish());
    }
}
