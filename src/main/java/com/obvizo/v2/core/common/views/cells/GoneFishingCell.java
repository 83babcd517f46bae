/*
 * A frame holding one grey, centred text with the localized empty message from Languages, read
 * once in init, which every constructor calls. A later language change does not update a cell that
 * is already built.
 */
package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The message shown in place of an empty list.
 */
public class GoneFishingCell extends FrameLayout {

    public GoneFishingCell(Context context) {
        super(context);
        init(context);
    }

    public GoneFishingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoneFishingCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 32 dp rounded to pixels, applied on all four sides of the text.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
        GBTextView textView = new GBTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(Languages.getCommerceGoneFishing());
        // Full width with centred gravity, so a long message wraps and each of its lines stays
        // centred.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
