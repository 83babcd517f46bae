/*
 * Reads a section's design values for the commerce list or product-details screen from the
 * settings JSON. Each getter goes through getDesign, which walks section, "design" and the
 * DesignType's key. When any level or key is missing, the getter returns its own default. Enum
 * values are matched through SettingsConstants.parse, so an unknown string also gives the default.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import org.json.JSONObject;

/**
 * A section's design values, per screen type ("design" > "commerce" or "commerce_productdetails").
 */
public class DesignSettings {

    public enum DesignType {
        COMMERCE("commerce"),
        COMMERCE_PRODUCTDETAILS("commerce_productdetails");

        /**
         * The key of this screen's object inside a section's "design" object.
         */
        private final String mKey;

        DesignType(String key) {
            mKey = key;
        }
    }

    private static JSONObject getDesign(String sectionId, DesignType type) {
        JSONObject design = Settings.getSectionJson(sectionId).optJSONObject("design");
        JSONObject typed = design != null ? design.optJSONObject(type.mKey) : null;
        // An empty object for an unknown section or a missing design level lets each getter return
        // its default.
        return typed != null ? typed : new JSONObject();
    }

    private static int getColor(String sectionId, DesignType type, String key, String fallback) {
        // Color.parseColor throws IllegalArgumentException on a malformed colour string.
        return Color.parseColor(getDesign(sectionId, type).optString(key, fallback));
    }

    public static int getGbsettingsSectionsDesignDropdowncolor(String sectionId, DesignType type) {
        return getColor(sectionId, type, "dropdown_color", "#000000");
    }

    public static int getGbsettingsSectionsDesignBannerBackgroundColor(String sectionId, DesignType type) {
        return getColor(sectionId, type, "banner_background_color", "#FFFFFF");
    }

    public static SettingsConstants.HorizontalAlign getGbsettingsSectionsDesignHorizontalAlign(String sectionId, DesignType type) {
        // optString gives "" when the key is absent; that matches no constant, so the result is
        // LEFT. "center" matches CENTER in any case.
        return SettingsConstants.parse(SettingsConstants.HorizontalAlign.class,
                getDesign(sectionId, type).optString("horizontal_align"), SettingsConstants.HorizontalAlign.LEFT);
    }

    public static int getGbsettingsSectionsDesignQuantitycolor(String sectionId, DesignType type) {
        return getColor(sectionId, type, "quantity_color", "#000000");
    }

    public static int getGbsettingsSectionsDesignQuantityBackgroundColor(String sectionId, DesignType type) {
        return getColor(sectionId, type, "quantity_background_color", "#FFFFFF");
    }

    public static ButtonSettings getGbsettingsSectionsDesignAddtocartbutton(String sectionId, DesignType type) {
        return new ButtonSettings(getDesign(sectionId, type).optJSONObject("addtocart_button"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(getDesign(sectionId, type).optJSONObject("similar_title_font"));
    }

    public static boolean getGbsettingsSectionsDesignSimilarDisplay(String sectionId, DesignType type) {
        // Defaults differ here: similar products show unless turned off, while quick buy stays off
        // unless turned on.
        return getDesign(sectionId, type).optBoolean("similar_display", true);
    }

    public static boolean getGbsettingsSectionsDesignQuickBuyEnabled(String sectionId, DesignType type) {
        return getDesign(sectionId, type).optBoolean("quick_buy_enabled", false);
    }

    /** The thumbnail format asked of the image server, e.g. "square". */
    public static String getGbsettingsSectionsDesignThumbformat(String sectionId, DesignType type) {
        return getDesign(sectionId, type).optString("thumb_format", "square");
    }

    /** A button's design: its shape. */
    public static class ButtonSettings {

        private final SettingsConstants.ButtonStyleV2 mStyle;

        public ButtonSettings(JSONObject json) {
            // A null json gives a null value, which equalsIgnoreCase never matches, so the style
            // falls back to SQUARE. "rounded" would give ROUNDED.
            mStyle = SettingsConstants.parse(SettingsConstants.ButtonStyleV2.class,
                    json != null ? json.optString("style") : null, SettingsConstants.ButtonStyleV2.SQUARE);
        }

        public SettingsConstants.ButtonStyleV2 getStyle() {
            return mStyle;
        }
    }
}
