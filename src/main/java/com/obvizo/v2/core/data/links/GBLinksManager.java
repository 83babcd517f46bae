package com.obvizo.v2.core.data.links;

import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on the app's links.
 */
public class GBLinksManager {

    /**
     * The four spellings of a base URL: http and https, with and without "www.", no trailing
     * slash. "https://www.shop.example/payment/" gives http://shop.example/payment,
     * https://shop.example/payment, http://www.shop.example/payment, https://www.shop.example/payment.
     */
    public static List<String> getAllVersionsOfBaseUrl(String url) {
        List<String> versions = new ArrayList<>();
        // A null or empty url gives an empty list.
        if (url == null || url.isEmpty()) {
            return versions;
        }
        String bare = url.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("^www\\.", "");
        // Removes every trailing slash, not just one: "shop.example//" becomes "shop.example".
        while (bare.endsWith("/")) {
            bare = bare.substring(0, bare.length() - 1);
        }
        for (String prefix : new String[]{"http://", "https://", "http://www.", "https://www."}) {
            versions.add(prefix + bare);
        }
        return versions;
    }

    public static String getAppBaseURL() {
        return Settings.getAppBaseUrl();
    }
}
