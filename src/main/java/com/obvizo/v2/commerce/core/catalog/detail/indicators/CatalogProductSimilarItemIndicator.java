/*
 * Builds and fills one cell of a similar-products list from a GBVariantSimilar: an inflated layout
 * given a fixed width and a right margin from dimension resources, then the title, the formatted
 * price and the image loaded with the section's fallback bitmap.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.vardhman.R;

/**
 * A fixed-width cell of the similar products list: image, title and price.
 */
public class CatalogProductSimilarItemIndicator extends GBRecyclerViewIndicator<View, GBVariantSimilar, CatalogListItemView.CatalogListCardItemUIParameters> {

    public CatalogProductSimilarItemIndicator(GBVariantSimilar variant) {
        super(variant);
        // Full-row width for the adapter's span maths; the cell's real size comes from the layout
        // params set in initCell.
        setViewWidth(1);
    }

    @Override
    public View getViewCell(Context context, ViewGroup viewGroup) {
        // Inflated with attachToRoot false so that the RecyclerView adds the view itself.
        return LayoutInflater.from(context).inflate(R.layout.catalog_similar_item, viewGroup, false);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CatalogListItemView.CatalogListCardItemUIParameters uiParameters) {
        View view = holder.getView();
        int width = view.getResources().getDimensionPixelSize(R.dimen.commerce_similar_cell_width);
        // Replaces whatever layout params the cell had, so its width is the fixed dimension in
        // either list orientation.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = view.getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        view.setLayoutParams(params);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<View> holder, GBBaseRecyclerAdapter adapter, CatalogListItemView.CatalogListCardItemUIParameters uiParameters, int row, int column) {
        // initCell is rerun on each bind so that a recycled view gets its fixed size and margin
        // again.
        initCell(holder, uiParameters);
        View view = holder.getView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(getObjectData().title);
        ((TextView) view.findViewById(R.id.tv_price)).setText(CatalogListItemView.formatPrice(getObjectData().price));
        ImageView imageView = view.findViewById(R.id.iv_thumbnail);
        // Clears the old bitmap first so that a reused cell does not keep the previous item's
        // picture.
        imageView.setImageBitmap(null);
        DataManager.instance().loadItemFocalImage(getObjectData().image, imageView, uiParameters.mDefaultBitmap);
    }

    @Override
    public CatalogListItemView.CatalogListCardItemUIParameters getUIParameters(String sectionId) {
        // Builds new parameters on each call; the adapter asks once per indicator class and caches
        // the result.
        return new CatalogListItemView.CatalogListCardItemUIParameters().generateCardParameters(sectionId);
    }
}
