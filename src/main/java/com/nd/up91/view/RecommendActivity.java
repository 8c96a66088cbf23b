/*
 * Loads a single web page into a WebView: the address in the intent's "url" extra, or
 * Config.RECOMMEND_URI when there is no such extra.
 */
package com.nd.up91.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.up91.android.domain.config.Config;

/**
 * Shows the recommended page, or the page given in the "url" extra.
 */
public class RecommendActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.web);
    }

    @Override
    protected void initViews() {
        mWebView = (WebView) findViewById(R.id.wv_content);
        // With a plain WebViewClient set, links the user follows load inside this WebView instead
        // of being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url != null ? url : Config.RECOMMEND_URI);
    }
}
