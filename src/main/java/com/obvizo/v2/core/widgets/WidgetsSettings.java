/*
 * Reads a widget layout's colours, opacity and margins from the cached settings JSON. Each getter
 * falls back to a default when the layout or the key is absent.
 */
package com.obvizo.v2.core.widgets;

import android.graphics.Color;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * Widget values of the settings, per widget layout id ("widgets" > layoutId). Margins are in dp.
 */
public class WidgetsSettings {

    private static JSONObject getWidget(String layoutId) {
        JSONObject widgets = Settings.getJson().optJSONObject("widgets");
        JSONObject widget = widgets != null ? widgets.optJSONObject(layoutId) : null;
        // An empty object rather than null lets every getter fall through to its default when
        // "widgets" or the layout entry is missing.
        return widget != null ? widget : new JSONObject();
    }

    public static int getGbsettingsWidgetsWidgetbackgroundcolor(String layoutId) {
        // Color.parseColor throws IllegalArgumentException for a malformed string. The default is
        // opaque white.
        return Color.parseColor(getWidget(layoutId).optString("widget_background_color", "#FFFFFF"));
    }

    public static float getGbsettingsWidgetsWidgetbackgroundopacity(String layoutId) {
        return (float) getWidget(layoutId).optDouble("widget_background_opacity", 1);
    }

    public static int getGbsettingsWidgetsBordercolor(String layoutId) {
        // The default "#00000000" has zero alpha, so with no setting the border is fully
        // transparent.
        return Color.parseColor(getWidget(layoutId).optString("border_color", "#00000000"));
    }

    /** The top margin, in pixels when inPixels is true, else in dp as written. */
    public static int getGbsettingsWidgetsMarginTop(String layoutId, boolean inPixels) {
        return toUnit(getWidget(layoutId).optInt("margin_top", 0), inPixels);
    }

    public static int getGbsettingsWidgetsMarginBottom(String layoutId, boolean inPixels) {
        return toUnit(getWidget(layoutId).optInt("margin_bottom", 0), inPixels);
    }

    private static int toUnit(int dp, boolean inPixels) {
        // The dp value is converted to pixels through UiUtils.convertDpToPixel using the
        // application context, not a view's.
        return inPixels ? UiUtils.convertDpToPixel(dp, GBApplication.getAppContext()) : dp;
    }
}
