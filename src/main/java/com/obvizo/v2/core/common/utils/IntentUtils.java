package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.GBInternalBrowserActivity;

/**
 * Starts the app's screens from plain values.
 */
public class IntentUtils {

    /** Opens the url in the app's own web screen. */
    public static void startInternalBrowser(Activity activity, String url, String sectionId) {
        Intent intent = new Intent(activity, GBInternalBrowserActivity.class);
        intent.putExtra(GBInternalBrowserActivity.EXTRA_URL, url);
        intent.putExtra(GBInternalBrowserActivity.EXTRA_SECTION_ID, sectionId);
        activity.startActivity(intent);
    }
}
