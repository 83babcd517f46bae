/*
 * Picks a section's navbar horizontal alignment from the section's own navbar object when that
 * object has the key, or else from the app's navbar object, and parses it with LEFT as the
 * default.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * Navbar values of the settings: a section's own "navbar" first, then the app's "navbar".
 */
public class NavbarSettings {

    public static SettingsConstants.HorizontalAlign getGbsettingsSectionsNavbarHorizontalalign(String sectionId) {
        JSONObject sectionNavbar = Settings.getSectionJson(sectionId).optJSONObject("navbar");
        JSONObject appNavbar = Settings.getJson().optJSONObject("navbar");
        String align = null;
        // The section wins whenever it carries the key itself, even when its value is empty.
        if (sectionNavbar != null && sectionNavbar.has("horizontal_align")) {
            align = sectionNavbar.optString("horizontal_align");
        } else if (appNavbar != null) {
            align = appNavbar.optString("horizontal_align");
        }
        return SettingsConstants.parse(SettingsConstants.HorizontalAlign.class, align, SettingsConstants.HorizontalAlign.LEFT);
    }
}
