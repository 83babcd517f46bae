package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.data.Settings;

/**
 * Picks one of the two commerce API base URLs from Settings.
 */
public class CommerceAPIUrlHelper {

    /**
     * The cached front (useCache) serves read-only calls such as the catalog aggregate.
     */
    public static String getCommerceApiBaseUrl(boolean useCache) {
        return useCache ? Settings.getCommerceApiCacheBaseUrl() : Settings.getCommerceApiBaseUrl();
    }
}
