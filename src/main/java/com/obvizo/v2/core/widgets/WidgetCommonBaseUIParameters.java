/*
 * Fills the cell parameters shared by widgets from the layout's widget settings, for
 * WidgetCommonCell.initUI to apply.
 */
package com.obvizo.v2.core.widgets;

import com.obvizo.recyclerindicator.BaseUIParameters;

/**
 * Parameters every widget cell shares, read from the widget settings of its layout.
 */
public class WidgetCommonBaseUIParameters extends BaseUIParameters {

    public int mCellBackgroundColor;
    public int mBorderColor;
    public int mMarginTop;
    public int mMarginBottom;

    /**
     * Overwrites all four fields and returns this for chaining. Margins are asked for in pixels,
     * so initUI can put them straight into layout params.
     */
    public WidgetCommonBaseUIParameters generateWidgetParameters(String widgetId, String layoutId) {
        mCellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(layoutId);
        mBorderColor = WidgetsSettings.getGbsettingsWidgetsBordercolor(layoutId);
        mMarginTop = WidgetsSettings.getGbsettingsWidgetsMarginTop(layoutId, true);
        mMarginBottom = WidgetsSettings.getGbsettingsWidgetsMarginBottom(layoutId, true);
        return this;
    }
}
