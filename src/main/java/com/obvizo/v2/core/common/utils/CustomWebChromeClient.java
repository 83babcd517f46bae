package com.obvizo.v2.core.common.utils;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web screens (page UI events keep WebChromeClient's behaviour).
 */
public class CustomWebChromeClient extends WebChromeClient {
}
