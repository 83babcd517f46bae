/*
 * A lazily created singleton that stores the bag as a JSON string under one key of a private
 * preferences file and reads it back. Reading never throws: a missing or unparsable entry gives
 * null.
 */
package com.obvizo.v2.commerce.core.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBBag;

import org.json.JSONObject;

/**
 * Keeps the bag in SharedPreferences so it survives a restart.
 */
public class CommerceCacheManager {

    private static final String TAG = "CommerceCacheManager";
    private static final String PREFS_NAME = "commerce_cache";
    private static final String KEY_BAG = "commerce_bag";
    private static CommerceCacheManager instance;

    public static synchronized CommerceCacheManager getInstance() {
        if (instance == null) {
            instance = new CommerceCacheManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on each call from the application context, so no Activity is held.
        return GBApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveCommerceBag(Object bag) {
        // Anything that is not a GBBag, null included, is ignored, and the bag stored before
        // stays.
        if (bag instanceof GBBag) {
            // apply writes to disk in the background. The new string is readable by
            // loadCommerceBag at once.
            getPreferences().edit().putString(KEY_BAG, ((GBBag) bag).toJSON().toString()).apply();
        }
    }

    public GBBag loadCommerceBag() {
        final String bagJson = getPreferences().getString(KEY_BAG, null);
        if (bagJson == null) {
            return null;
        }
        try {
            return new GBBag(new JSONObject(bagJson));
        } catch (Exception e) {
            // The error is only logged, and the bad entry is left in place.
            GBLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
