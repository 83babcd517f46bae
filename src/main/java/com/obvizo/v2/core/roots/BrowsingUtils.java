package com.obvizo.v2.core.roots;

import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Questions about the app's navigation, answered from the settings.
 */
public class BrowsingUtils {

    /** True when the navbar lists the section among its navigation elements (it then shows its own title). */
    public static boolean hasSectionOnNavigationElements(String sectionId) {
        // No navbar, or no navigation_elements in it, gives false.
        JSONObject navbar = Settings.getJson().optJSONObject("navbar");
        JSONArray elements = navbar != null ? navbar.optJSONArray("navigation_elements") : null;
        for (int i = 0; elements != null && i < elements.length(); i++) {
            // Exact string match. Non-string entries are compared as their text, and a null
            // sectionId never matches.
            if (elements.optString(i).equals(sectionId)) {
                return true;
            }
        }
        return false;
    }
}
