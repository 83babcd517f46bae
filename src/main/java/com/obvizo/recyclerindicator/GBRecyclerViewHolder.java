package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one cell view built by an indicator.
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {

    public GBRecyclerViewHolder(V view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        // Unchecked cast: V must match the view the indicator built, or a ClassCastException comes
        // at the caller.
        return (V) itemView;
    }
}
