package com.obvizo.v2.core.widgets.social.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.vardhman.R;

/**
 * This class is used to display a social widget containing several buttons with social networks' icons
 *
 * It acts like a simple container for the widget layout itself
 */

public class WSocialCell extends WidgetCommonCell {
    
    //  ==========================================================================================
    // region VARIABLES

    private LinearLayout mContainer;

    // endregion

    //  ==========================================================================================
    // region CONSTRUCTOR

    public WSocialCell(Context context) {
        super(context);
        // The inflated layout is attached directly to mContent, so the buttons live inside the
        // cell's content area rather than replacing it.
        LayoutInflater.from(context).inflate(R.layout.widget_social_layout, mContent, true);
    }

    public WSocialCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_social_layout, mContent, true);
    }

    public WSocialCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.widget_social_layout, mContent, true);
    }

    // endregion
    //  ==========================================================================================
    // region INITIALIZATION

    @Override
    protected void findViews() {
        // Null until findViews runs, so getContainer returns null before that point.
        mContainer = findViewById(R.id.wsocial_link_container);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters parameters) {
        // Runs the common setup first; the colors below are applied afterwards and take precedence
        // over anything it set on the same views.
        super.initUI(parameters);
        
        //Just sets the color of the background and the borders of the cell
        WSocialUIParameters param = (WSocialUIParameters)parameters;
        mContent.setBackgroundColor(param.mCellBackgroundColor);
        // All four borders share one color, so a template cannot style a single edge differently.
        mLeftBorder.setBackgroundColor(param.mBorderColor);
        mTopBorder.setBackgroundColor(param.mBorderColor);
        mRightBorder.setBackgroundColor(param.mBorderColor);
        mBottomBorder.setBackgroundColor(param.mBorderColor);
    }

    // endregion
    //  ==========================================================================================
    // region CUSTOM METHODS

    /**
     * Returns the container of all the widget's buttons
     * @return The container
     */
    public LinearLayout getContainer() {
        return mContainer;
    }

    // endregion
    //  =====================================================================================
    // region WIDGET PARAMETERS

    /**
     * This class holds all the specific data for this widget type
     */
    public static class WSocialUIParameters extends WidgetCommonBaseUIParameters {

        @Override
        public WSocialUIParameters generateWidgetParameters(String widgetId, String layoutId) {
            // The base class fills the shared fields first; this method then overwrites or adds
            // the social specific ones.
            super.generateWidgetParameters(widgetId, layoutId);
            
            //Retrieves the background color with its opacity
            mCellBackgroundColor = UiUtils.addOpacity(WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(layoutId), WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(layoutId));

            //Retrieves the borders color of the template
            mBorderColor = WidgetsSettings.getGbsettingsWidgetsBordercolor(layoutId);

            //Retrieves the margins of the widget
            mMarginTop = WidgetsSettings.getGbsettingsWidgetsMarginTop(layoutId, true);
            // Both margins are read with the same true flag, so top and bottom follow the same
            // rule.
            mMarginBottom = WidgetsSettings.getGbsettingsWidgetsMarginBottom(layoutId, true);
            
            // Returns this so callers can chain the call on a freshly created instance.
            return this;
        }
    }

    // endregion
}
