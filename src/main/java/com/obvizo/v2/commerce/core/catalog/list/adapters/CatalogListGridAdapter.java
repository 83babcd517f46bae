/*
 * A catalog list adapter with default configs, laid out as a grid, whose indicator for each
 * variant is a CatalogListGridItemIndicator.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListGridItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

/**
 * Two-column grid of variant cards.
 */
public class CatalogListGridAdapter extends CatalogListBaseAdapter {

    public CatalogListGridAdapter(Context context, String sectionId) {
        super(context, new GBBaseAdapterConfigs.Builder().build(), sectionId);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        // A fixed column count used with GRID_LAYOUT, so two variants share each row.
        return 2;
    }

    @Override
    protected GBRecyclerViewIndicator generateIndicator(GBVariant variant) {
        return new CatalogListGridItemIndicator(variant);
    }
}
