/*
 * Loads the settings.json asset once into a static JSONObject and reads app-wide and per-section
 * values from it. getJson holds the lazy load and every other getter goes through it. Section
 * getters also go through getSectionJson, which scans the "sections" array by id. A missing key
 * gives optString's empty string or the fallback written in each call.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's settings, read once from the assets' settings.json: shop id, sections, URLs, login.
 */
public class Settings {

    private static final String SETTINGS_ASSET = "settings.json";
    private static JSONObject sSettings;

    /** The whole settings object, loaded on first use. */
    public static synchronized JSONObject getJson() {
        // The load runs under the class lock, so concurrent first calls read the asset once. A
        // failed load leaves sSettings null, and the next call tries again.
        if (sSettings == null) {
            try (InputStream in = GBApplication.getAppContext().getAssets().open(SETTINGS_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The whole asset is collected before decoding, so a multi-byte UTF-8 character
                // split across two 4096-byte reads still decodes correctly.
                sSettings = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                // Both exceptions are rethrown unchecked, so every settings getter can throw
                // IllegalStateException when the asset is missing or is not valid JSON.
                throw new IllegalStateException("Cannot read " + SETTINGS_ASSET, e);
            }
        }
        return sSettings;
    }

    /** The section's settings, or an empty object for an unknown id. */
    public static JSONObject getSectionJson(String sectionId) {
        JSONArray sections = getJson().optJSONArray("sections");
        // Returns the first section whose "id" matches. A section without an id reads as "", and a
        // null sectionId never matches, which gives the empty object.
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            if (section != null && section.optString("id").equals(sectionId)) {
                return section;
            }
        }
        return new JSONObject();
    }

    public static String getFirstSectionId() {
        JSONArray sections = getJson().optJSONArray("sections");
        // Null when there is no sections array or it is empty; "" when the first section has no
        // id.
        return sections != null && sections.length() > 0 ? sections.optJSONObject(0).optString("id") : null;
    }

    public static String getWebzineid() {
        return getJson().optString("webzine_id");
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return getSectionJson(sectionId).optString("title");
    }

    public static CommerceSource getGbsettingsSectionsCommercesource(String sectionId) {
        return new CommerceSource(getSectionJson(sectionId).optJSONObject("commerce_source"));
    }

    public static Boolean getGbsettingsSectionsFiltersEnabled(String sectionId) {
        JSONObject filters = getSectionJson(sectionId).optJSONObject("filters");
        // The result is boxed but never null: false when the filters object or its flag is
        // missing.
        return filters != null && filters.optBoolean("enabled", false);
    }

    public static SettingsConstants.FiltersTemplate getGbsettingsSectionsFiltersTemplate(String sectionId) {
        JSONObject filters = getSectionJson(sectionId).optJSONObject("filters");
        // An absent template gives "" and a missing filters object gives null. Neither matches a
        // constant, so both yield NONE.
        return SettingsConstants.parse(SettingsConstants.FiltersTemplate.class,
                filters != null ? filters.optString("template") : null, SettingsConstants.FiltersTemplate.NONE);
    }

    public static boolean getGbsettingsLoginAppleenabled() {
        JSONObject login = getJson().optJSONObject("login");
        return login != null && login.optBoolean("apple_enabled", false);
    }

    public static String getWhiteLabelCDN() {
        return getJson().optString("white_label_cdn");
    }

    public static String getMobileUrl() {
        return getJson().optString("mobile_url");
    }

    public static String getBaseUrl() {
        return getJson().optString("base_url");
    }

    public static String getAppBaseUrl() {
        return getJson().optString("app_base_url");
    }

    public static String getAppDomain() {
        return getJson().optString("app_domain");
    }

    public static String getSecondaryAppDomain() {
        return getJson().optString("secondary_app_domain");
    }

    public static String getCommerceApiBaseUrl() {
        return getJson().optString("commerce_api_base_url");
    }

    public static String getCommerceApiCacheBaseUrl() {
        return getJson().optString("commerce_api_cache_base_url");
    }

    public static String getUserApiBaseUrl() {
        // Like the other URL getters, this returns "" when the key is missing; getUserApiUrl then
        // starts every user API URL with "/userapi/v1/".
        return getJson().optString("user_api_base_url");
    }

    /** Where a commerce section takes its products from. */
    public static class CommerceSource {

        private final String mCollectionId;

        public CommerceSource(JSONObject json) {
            // A section without commerce_source passes null here, which gives a null collection
            // id.
            mCollectionId = json != null ? json.optString("collection_id", null) : null;
        }

        public String getCollectionId() {
            return mCollectionId;
        }
    }
}
