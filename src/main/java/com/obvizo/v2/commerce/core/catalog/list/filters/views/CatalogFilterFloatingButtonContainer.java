/*
 * A FrameLayout that adds a square badge of the quick-buy size with white centred text in its
 * top-end corner, then shows the filter count there.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvizo.vardhman.R;

/**
 * Floating filters button with a badge counting the applied filters.
 */
public class CatalogFilterFloatingButtonContainer extends FrameLayout {

    private final TextView mTVBadge;

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTVBadge = new TextView(context);
        mTVBadge.setGravity(Gravity.CENTER);
        mTVBadge.setTextColor(Color.WHITE);
        mTVBadge.setBackgroundResource(R.drawable.catalog_quick_buy_background);
        int size = getResources().getDimensionPixelSize(R.dimen.commerce_list_quick_buy_size);
        // The badge's size and corner come from these layout params.
        addView(mTVBadge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // Starting at zero keeps the badge hidden until a count is set.
        setFiltersCounter(0);
    }

    public void setFiltersCounter(int count) {
        mTVBadge.setText(String.valueOf(count));
        // GONE takes the badge out of layout entirely. For example, 3 shows "3", while 0 or a
        // negative count hides it.
        mTVBadge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
