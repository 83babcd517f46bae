/*
 * Shows a web page inside the app: onCreate inflates the layout, enables JavaScript and DOM
 * storage on the web view, and loads the URL passed in EXTRA_URL. Back walks the web view's
 * history before leaving the screen, and onDestroy releases the web view.
 */
package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.core.common.utils.CustomWebChromeClient;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.vardhman.R;

/**
 * In-app web screen: loads the given url and keeps every followed link inside its web view.
 */
public class GBInternalBrowserActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_SECTION_ID = "EXTRA_SECTION_ID";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_browser_layout);

        mWebView = findViewById(R.id.internal_browser_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // Overrides the client so it reports no JavaScript interface names for pages shown here.
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public String[] getJavascriptInterfaceNames() {
                return new String[0];
            }
        });
        // The URL must come in the starting intent under EXTRA_URL.
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // e.g. after following two links, Back twice returns to the first page and a third press
        // closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the web view's resources when the screen goes away.
        mWebView.destroy();
        super.onDestroy();
    }
}
