package com.obvizo.v2.core.data.stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The campaign (UTM) parameters sent with the API calls and stats: the app's own traffic source.
 */
public class UTMParamsManager {

    private static UTMParamsManager sInstance;
    /**
     * A LinkedHashMap keeps source before medium in every output.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    /**
     * Private: the only instance comes from getInstance.
     */
    private UTMParamsManager() {
        mParams.put("utm_source", "app");
        mParams.put("utm_medium", "android");
    }

    public static synchronized UTMParamsManager getInstance() {
        if (sInstance == null) {
            sInstance = new UTMParamsManager();
        }
        return sInstance;
    }

    /** A copy, so a caller may add to it. */
    public Map<String, String> getUTMParams() {
        // A new map on every call, so one caller's additions never reach another caller or the
        // stats log.
        return new LinkedHashMap<>(mParams);
    }
}
