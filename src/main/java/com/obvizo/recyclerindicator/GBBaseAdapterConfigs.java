/*
 * Holds the orientation used by the list's layout manager, vertical unless a Builder sets another.
 */
package com.obvizo.recyclerindicator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout options of a GBBaseRecyclerAdapter.
 */
public class GBBaseAdapterConfigs {

    private int mLayoutManagerOrientation = RecyclerView.VERTICAL;

    public int getLayoutManagerOrientation() {
        return mLayoutManagerOrientation;
    }

    public static class Builder {

        /**
         * The builder fills this one instance in place and build returns that same instance, so
         * setter calls made after build still change it.
         */
        private final GBBaseAdapterConfigs mConfigs = new GBBaseAdapterConfigs();

        public Builder setLayoutManagerOrientation(int orientation) {
            mConfigs.mLayoutManagerOrientation = orientation;
            return this;
        }

        public GBBaseAdapterConfigs build() {
            return mConfigs;
        }
    }
}
