/*
 * A horizontal, centred, clickable row built in init: an image followed by a GBTextView 8 dp to
 * its right, with 16 dp side and 12 dp vertical padding. The getters hand out both children so
 * callers can set the icon and style the text; setText and getText go to the text view.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.views.GBTextView;

/**
 * A button made of an icon followed by a text, centred.
 */
public class GBButtonIcon extends LinearLayout {

    protected ImageView mIconView;
    protected GBTextView mTextView;

    public GBButtonIcon(Context context) {
        super(context);
        init(context);
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // One dp is rounded to whole pixels and then multiplied, so every size follows that
        // rounding: at density 2.625 one dp is 3 px, and the 16 dp padding becomes 48 px, not 42.
        int dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);

        mIconView = new ImageView(context);
        // Keeps the image's aspect ratio when its bounds are limited.
        mIconView.setAdjustViewBounds(true);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new GBTextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = 8 * dp;
        addView(mTextView, textParams);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public GBTextView getTextView() {
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }
}
