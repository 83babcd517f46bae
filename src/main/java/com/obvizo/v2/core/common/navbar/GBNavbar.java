/*
 * A white, raised top bar that holds one bold title text. Its height is fixed at 56 dp in init,
 * which every constructor calls, so callers can size its layout params before it is measured.
 * setTitle changes the text and moves it between the centre and the start edge.
 */
package com.obvizo.v2.core.common.navbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.views.GBTextView;

/**
 * The bar on top of a screen, showing its title.
 */
public class GBNavbar extends FrameLayout {

    private GBTextView mTitleView;
    private int mHeight;

    public GBNavbar(Context context) {
        super(context);
        init(context);
    }

    public GBNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Stored rather than measured, so getNavBarHeight works before layout; 56 dp is 147 px at
        // density 2.625.
        mHeight = dp(56);
        setBackgroundColor(Color.WHITE);
        setElevation(dp(4));
        mTitleView = new GBTextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setPadding(dp(16), 0, dp(16), 0);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title, boolean centered) {
        mTitleView.setText(title);
        LayoutParams params = (LayoutParams) mTitleView.getLayoutParams();
        params.gravity = centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        // Setting the params back is what makes the view lay out again with the new gravity.
        mTitleView.setLayoutParams(params);
    }

    /**
     * The bar's height in pixels, known before it is laid out.
     */
    public int getNavBarHeight() {
        return mHeight;
    }

    private int dp(int value) {
        // Rounds to the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
