/*
 * A FrameLayout holding one centred, full-width counter text that shows the number of applied
 * filters and starts at zero.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Band above the list that shows how many filters are applied.
 */
public class CatalogFilterCircleBandContainer extends FrameLayout {

    private final TextView mTVCounter;

    public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTVCounter = new TextView(context);
        mTVCounter.setGravity(Gravity.CENTER);
        addView(mTVCounter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setFilterCounter(0);
    }

    public void setFilterCounter(int count) {
        mTVCounter.setText(String.valueOf(count));
        // INVISIBLE, unlike GONE, keeps the text's height, so the band does not change size when
        // the count drops to 0.
        mTVCounter.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
    }
}
