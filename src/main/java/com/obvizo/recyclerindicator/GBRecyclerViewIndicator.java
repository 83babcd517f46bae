package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One list item: its data, the cell it builds and how it fills that cell. The width is a fraction of
 * a row (1 = whole row, 0.5 = half).
 */
public abstract class GBRecyclerViewIndicator<V extends View, D, P extends BaseUIParameters> {

    private final D mData;
    /**
     * Defaults to a full row. Only grid layouts read it, through the adapter's span sizes.
     */
    private float mViewWidth = 1;

    public GBRecyclerViewIndicator(D data) {
        mData = data;
    }

    public D getObjectData() {
        return mData;
    }

    public void setViewWidth(float viewWidth) {
        mViewWidth = viewWidth;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    public abstract V getViewCell(Context context, ViewGroup viewGroup);

    /**
     * Called once per created view, before its first refreshCell.
     */
    public abstract void initCell(GBRecyclerViewHolder<V> holder, P uiParameters);

    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter adapter, P uiParameters, int row, int column);

    /**
     * Called once per indicator class in an adapter; the adapter caches the result.
     */
    public abstract P getUIParameters(String sectionId);
}
