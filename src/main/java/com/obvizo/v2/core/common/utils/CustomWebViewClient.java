package com.obvizo.v2.core.common.utils;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base web view client of the app's web screens; each names the javascript interfaces it exposes.
 */
public abstract class CustomWebViewClient extends WebViewClient {

    public abstract String[] getJavascriptInterfaceNames();

    /** Drops the session cookies of every web view, e.g. when a page logs out. */
    protected void removeSessionCookies(WebView view) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();
    }
}
