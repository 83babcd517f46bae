/*
 * Reads a font's color, selected color and size from a settings object, falling back to defaults
 * for absent keys or a null object.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * A font from settings: {"color", "selected_color", "size"}; black, none (0) and 14 when absent.
 */
public class GBSettingsFont {

    public int color;
    public int selectedColor;
    public float size;

    public GBSettingsFont(JSONObject json) {
        // A null object is treated as empty, so every default applies.
        JSONObject font = json != null ? json : new JSONObject();
        // Color.parseColor throws IllegalArgumentException for text it cannot read; "#FF0000"
        // gives red.
        color = font.has("color") ? Color.parseColor(font.optString("color")) : Color.BLACK;
        selectedColor = font.has("selected_color") ? Color.parseColor(font.optString("selected_color")) : 0;
        // The size is also 14 when the value is not a number.
        size = (float) font.optDouble("size", 14);
    }
}
