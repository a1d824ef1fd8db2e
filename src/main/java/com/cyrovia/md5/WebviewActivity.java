/*
 * Loads the page named by the url extra into a WebView, with JavaScript and DOM storage on, under
 * the title from the title extra.
 */
package com.cyrovia.md5;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;

/**
 * Plain in-app browser for the help, intro and group pages: shows the page given by the "url" extra under the
 * title given by the "title" extra.
 */
public class WebviewActivity extends ToolbarActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initTitle(getIntent().getStringExtra(EXTRA_TITLE));
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no url extra the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
