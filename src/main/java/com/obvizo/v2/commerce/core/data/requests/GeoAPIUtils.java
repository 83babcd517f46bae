/*
 * Builds geography and shipping URLs on a fixed commerce host instead of CommerceAPIUrlHelper's
 * base: regions for a two-letter country code, the shipping countries for the current webzine, and
 * the region for a country and zip code.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.data.Settings;

public class GeoAPIUtils {

    static String getRegionsUrl(String iso2country) {
        return String.format("https://commerce.backend.example/commerceapi/v1/geo/regions/%s/", iso2country);
    }

    static String getShippingCountriesUrl() {
        return String.format("https://commerce.backend.example/commerceapi/v1/front/shipping/countries/%s/", Settings.getWebzineid());
    }

    /**
     * Extends getRegionsUrl's path by one segment, with the country before the zip code.
     */
    static String getShippingRegionFromCountryZipcodeUrl(String iso2Country, String zipCode) {
        return String.format("https://commerce.backend.example/commerceapi/v1/geo/regions/%s/%s/", iso2Country, zipCode);
    }

}
