package com.obvizo.v2.core.users.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.users.data.GBAppleSigninManager;
import com.obvizo.vardhman.R;

/**
 * Shows the Apple sign-in page in a web view and hands every URL to GBAppleSigninManager, which
 * ends the flow when it sees the redirect callback.
 */
public class GBAppleExternalSigninActivity extends AppCompatActivity {

    private boolean mCallbackHandled = false;

    /**
     * Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity() {
        final Intent intent = new Intent(GBApplication.getAppContext(), GBAppleExternalSigninActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GBApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apple_signin_activity);

        final WebView webView = findViewById(R.id.apple_signin_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The String overload serves older API levels, the WebResourceRequest one API 24 and
            // up. Both route through interceptUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interceptUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return interceptUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Catches loads that never reach shouldOverrideUrlLoading, such as the first
                // loadUrl. The return value is ignored here.
                super.onPageStarted(view, url, favicon);
                interceptUrl(url);
            }
        });
        // The flow starts from the manager's OAuth URL.
        webView.loadUrl(GBAppleSigninManager.getInstance().generateAppleSigninOAuthUrl());
    }

    /**
     * The callback is handed on once only, as both the override and the page start may see it.
     */
    private boolean interceptUrl(String url) {
        if (mCallbackHandled) {
            // Once the callback is handed on, every further load is blocked.
            return true;
        }
        if (GBAppleSigninManager.getInstance().onInterceptUrlRequest(url)) {
            // Set before finish(), so onDestroy does not cancel a completed sign in.
            mCallbackHandled = true;
            finish();
            return true;
        }
        // false lets the WebView load the URL itself.
        return false;
    }

    /**
     * A screen left before the callback cancels the sign in; once handed on, the manager ends it.
     */
    @Override
    protected void onDestroy() {
        // Leaving the screen before the callback, for example with back, cancels the sign in
        // through closeManager.
        if (!mCallbackHandled) {
            GBAppleSigninManager.getInstance().closeManager();
        }
        super.onDestroy();
    }
}
