/*
 * Builds a widget cell as nested linear layouts: a top border strip, a horizontal row of left
 * border, content frame and right border, then a bottom border strip. Every constructor builds
 * this tree before any subclass code runs, so mContent already exists for subclasses to fill.
 * initUI then runs the subclass's findViews and sets the cell's top and bottom margins from
 * WidgetCommonBaseUIParameters.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * A widget cell: a content frame inside four one-pixel-wide borders. Subclasses fill mContent after
 * construction and look up their views in findViews, which initUI runs.
 */
public abstract class WidgetCommonCell extends LinearLayout {

    /**
     * A FrameLayout that takes the width of the row left over between the two side borders.
     */
    protected ViewGroup mContent;
    protected View mLeftBorder;
    protected View mTopBorder;
    protected View mRightBorder;
    protected View mBottomBorder;

    public WidgetCommonCell(Context context) {
        super(context);
        buildLayout(context);
    }

    public WidgetCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public WidgetCommonCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // Thickness is one dp in pixels, rounded and never under one pixel. At density 0.4 it
        // rounds to 0 and is raised to 1; at 2.625 it rounds to 3.
        int border = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
        setOrientation(VERTICAL);

        mTopBorder = new View(context);
        addView(mTopBorder, new LayoutParams(LayoutParams.MATCH_PARENT, border));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(HORIZONTAL);
        mLeftBorder = new View(context);
        middle.addView(mLeftBorder, new LayoutParams(border, LayoutParams.MATCH_PARENT));
        mContent = new FrameLayout(context);
        // Zero width with weight 1 makes the content take exactly the space left after the two
        // borders.
        middle.addView(mContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightBorder = new View(context);
        middle.addView(mRightBorder, new LayoutParams(border, LayoutParams.MATCH_PARENT));
        addView(middle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBottomBorder = new View(context);
        addView(mBottomBorder, new LayoutParams(LayoutParams.MATCH_PARENT, border));
    }

    protected abstract void findViews();

    /**
     * Looks up the subclass's views, then applies the top and bottom margins.
     */
    public void initUI(WidgetCommonBaseUIParameters parameters) {
        findViews();
        // Existing margin params are edited in place. Other params are copied so width and height
        // survive, and a cell with none gets MATCH_PARENT by WRAP_CONTENT.
        ViewGroup.LayoutParams current = getLayoutParams();
        ViewGroup.MarginLayoutParams params;
        if (current instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) current;
        } else if (current != null) {
            params = new ViewGroup.MarginLayoutParams(current);
        } else {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.topMargin = parameters.mMarginTop;
        params.bottomMargin = parameters.mMarginBottom;
        // setLayoutParams is needed even for params edited in place, so the parent sees the new
        // margins and lays the cell out again.
        setLayoutParams(params);
    }
}
