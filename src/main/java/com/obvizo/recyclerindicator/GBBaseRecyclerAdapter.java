/*
 * Feeds a RecyclerView from a list of indicator objects, each of which builds and fills its own
 * cell. A view type is an index assigned the first time an indicator class is seen in
 * getItemViewType, and the latest indicator seen for that type is kept as the prototype that
 * onCreateViewHolder asks to build a view. UI parameters are fetched from an indicator once per
 * class with the section id and shared by every later cell of that class. For grids, spans and
 * column numbers are derived from each indicator's width fraction.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a list of indicators: one view type per indicator class, UI parameters read once per
 * indicator class, and rows split into spans from each indicator's width.
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT,
        GRID_LAYOUT
    }

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View v, GBRecyclerViewIndicator item, int position);
    }

    protected Context mContext;
    protected GBBaseAdapterConfigs mConfigs;
    protected String mSectionId;
    private final List<GBRecyclerViewIndicator> mIndicators = new ArrayList<>();
    private final List<Class<?>> mViewTypes = new ArrayList<>();
    /**
     * Filled by getItemViewType, which RecyclerView calls before onCreateViewHolder, so a
     * prototype exists for each type it creates.
     */
    private final Map<Integer, GBRecyclerViewIndicator> mViewTypePrototypes = new HashMap<>();
    /**
     * Keyed by indicator class and never cleared, so the parameters of a class stay fixed for the
     * adapter's life.
     */
    private final Map<Class<?>, BaseUIParameters> mUIParameters = new HashMap<>();
    private OnClickRecyclerAdapterViewListener mClickListener;

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId) {
        mContext = context;
        // No configs means the default ones: a vertical list.
        mConfigs = configs != null ? configs : new GBBaseAdapterConfigs.Builder().build();
        mSectionId = sectionId;
    }

    public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

    public abstract int getGBColumnsCount();

    public abstract void addListData(List<T> list, boolean shouldAddAtTheStart);

    public GBBaseAdapterConfigs getConfigs() {
        return mConfigs;
    }

    /**
     * With atStart the shown list becomes the given one; otherwise the given items are appended.
     */
    public void addGBListIndicators(List<? extends GBRecyclerViewIndicator> indicators, boolean atStart) {
        // Replacing the list has no single changed range, so the whole data set is reported
        // changed; appending reports only the new range, e.g. 3 items added after 5 insert
        // positions 5 to 7.
        if (atStart) {
            mIndicators.clear();
            mIndicators.addAll(indicators);
            notifyDataSetChanged();
        } else {
            int start = mIndicators.size();
            mIndicators.addAll(indicators);
            notifyItemRangeInserted(start, indicators.size());
        }
    }

    public int getGBItemsCount() {
        return mIndicators.size();
    }

    public GBRecyclerViewIndicator getItem(int position) {
        return mIndicators.get(position);
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mClickListener = listener;
    }

    /**
     * Spans of a grid row: two per column, so a half-width cell of a two-column grid takes two.
     */
    public int getSpanCount() {
        // A column count of 0 or less is treated as 1; 2 columns give 4 spans.
        return Math.max(1, getGBColumnsCount()) * 2;
    }

    public int getSpanSize(int position) {
        // Width 0.5 in a 4-span grid gives 2 spans; the result is clamped between 1 and the span
        // count, so width 0 still takes 1 span and width 2 takes the whole row.
        int spans = Math.round(mIndicators.get(position).getViewWidth() * getSpanCount());
        return Math.max(1, Math.min(getSpanCount(), spans));
    }

    /**
     * Fills rows as the grid does: a cell that does not fit in what is left of a row starts the next
     * one. A full-width cell is column 0.
     */
    public int getColumn(int position) {
        int spanCount = getSpanCount();
        int used = 0;
        // Walks from position 0 on every call, so the cost grows with the position; the loop ends
        // when it reaches the asked position.
        for (int i = 0; ; i++) {
            int size = getSpanSize(i);
            if (used + size > spanCount) {
                used = 0;
            }
            if (i == position) {
                // Turns spans used into a column: with 2 columns (4 spans) and widths 0.5, 0.5, 1,
                // the items get columns 0, 1 and, after the row wraps, 0.
                return used * Math.max(1, getGBColumnsCount()) / spanCount;
            }
            used += size;
        }
    }

    @Override
    public int getItemCount() {
        return mIndicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator indicator = mIndicators.get(position);
        // indexOf compares exact classes, so a subclass of an indicator class gets a view type of
        // its own.
        int viewType = mViewTypes.indexOf(indicator.getClass());
        if (viewType == -1) {
            viewType = mViewTypes.size();
            mViewTypes.add(indicator.getClass());
        }
        // Overwritten on every call, so the prototype is the latest indicator of that type asked
        // for; it only has to build the view.
        mViewTypePrototypes.put(viewType, indicator);
        return viewType;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GBRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator indicator = mViewTypePrototypes.get(viewType);
        View view = indicator.getViewCell(mContext, parent);
        // Cells with no layout params of their own fill the width in a vertical list and wrap
        // their content in a horizontal one.
        if (view.getLayoutParams() == null) {
            boolean vertical = mConfigs.getLayoutManagerOrientation() == RecyclerView.VERTICAL;
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder(view);
        // initCell runs once per created holder; refreshCell in onBindViewHolder runs on every
        // bind, including reuse.
        indicator.initCell(holder, getUIParameters(indicator));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final GBRecyclerViewHolder holder, int position) {
        GBRecyclerViewIndicator indicator = mIndicators.get(position);
        // The adapter position goes in as the row argument, with the column computed from the
        // spans.
        indicator.refreshCell(holder, this, getUIParameters(indicator), position, getColumn(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it follows
                // items shifted by inserts; NO_POSITION drops the click.
                int clickedPosition = holder.getAdapterPosition();
                if (mClickListener != null && clickedPosition != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(v, mIndicators.get(clickedPosition), clickedPosition);
                }
            }
        });
    }

    private BaseUIParameters getUIParameters(GBRecyclerViewIndicator indicator) {
        BaseUIParameters parameters = mUIParameters.get(indicator.getClass());
        if (parameters == null) {
            parameters = indicator.getUIParameters(mSectionId);
            mUIParameters.put(indicator.getClass(), parameters);
        }
        return parameters;
    }
}
