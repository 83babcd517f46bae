/*
 * A RecyclerView that sets its own layout manager when given a GBBaseRecyclerAdapter: a grid whose
 * span count and span sizes come from the adapter, or a linear list, in the orientation from the
 * adapter's configs. Other adapters are set without touching the layout manager.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that takes its layout manager from the GBBaseRecyclerAdapter it is given.
 */
public class GBRecyclerView extends RecyclerView {

    public enum SwipeHorizontalEffect {
        NONE,
        GLOW
    }

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGBAdapter(GBBaseRecyclerAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * A GBBaseRecyclerAdapter also sets the layout manager, whether it comes through setGBAdapter or
     * setAdapter.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The layout manager is set before super.setAdapter; the span count is read only here, so
        // a changed column count takes effect only when an adapter is set again.
        if (adapter instanceof GBBaseRecyclerAdapter) {
            setLayoutManager(buildLayoutManager((GBBaseRecyclerAdapter) adapter));
        }
        super.setAdapter(adapter);
    }

    public void setSwipeHorizontalEffect(SwipeHorizontalEffect effect) {
        // Only NONE turns the overscroll effect off; GLOW and null both leave it always on.
        setOverScrollMode(effect == SwipeHorizontalEffect.NONE ? OVER_SCROLL_NEVER : OVER_SCROLL_ALWAYS);
    }

    private LayoutManager buildLayoutManager(final GBBaseRecyclerAdapter adapter) {
        int orientation = adapter.getConfigs().getLayoutManagerOrientation();
        if (adapter.getLayoutManagerType() == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            GridLayoutManager manager = new GridLayoutManager(getContext(), adapter.getSpanCount(), orientation, false);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getSpanSize(position);
                }
            });
            return manager;
        }
        return new LinearLayoutManager(getContext(), orientation, false);
    }
}
