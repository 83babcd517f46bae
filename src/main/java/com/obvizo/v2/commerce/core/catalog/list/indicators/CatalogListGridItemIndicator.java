/*
 * Binds one GBVariant to a CatalogListItemView grid cell. The constructor makes highlighted
 * products span the full row and all others half a row. Each refreshCell call re-applies the UI
 * parameters, fills in the title, price and thumbnail, sets spacing from the cell's row and
 * column, and shows or hides quick buy based on section settings.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.vardhman.GBCommerceModule.R;

public class CatalogListGridItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariant, CatalogListItemView.CatalogListCardItemUIParameters> {


    public CatalogListGridItemIndicator(GBVariant variant) {
        super(variant);
        // A width of 1 fills the row and 0.5 takes half of it, so two non-highlighted products
        // share a row.
        setViewWidth(variant.product.highlight ? 1 : 0.5f);

    }

    @Override
    public CatalogListItemView getViewCell(Context context, ViewGroup viewGroup) {
        return new CatalogListItemView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CatalogListItemView> gbRecyclerViewHolder, CatalogListItemView.CatalogListCardItemUIParameters uiParameters) {
        gbRecyclerViewHolder.getView().initUI(uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder, GBBaseRecyclerAdapter adapter, CatalogListItemView.CatalogListCardItemUIParameters uiParameters, int row, int column) {
        initCell(holder, uiParameters);
        holder.getView().mTVTitle.setText(getObjectData().product.title);
        holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);

        // The thumbnail is cleared before the new image loads, so a reused cell does not keep
        // showing the previous variant's image.
        holder.getView().mIVThumbnail.setImageBitmap(null);
        if (getObjectData().product != null) {

            String imageUrl =  getObjectData().product.getMainThumbnail(uiParameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(imageUrl, holder.getView().mIVThumbnail, uiParameters.mDefaultBitmap);
        }

        int leftPadding = 0;
        int rightPadding = 0;
        int topPadding = 0;
        int bottomPadding = 0;

        // The space between cells comes from a dimension resource and is shared by the two columns
        // and between rows.
        int space = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

        //If the view width is set to half screen (50%) : add left right paddings to create a margin between columns
        if(getViewWidth() != 1){
            if(column == 0) {
                rightPadding = space / 2;
            } else {
                leftPadding = space / 2;
            }
        }

        //no top padding for the first line
        if (!(row == 0 || (row == 1 && column == 1))) {
            topPadding = space;
        }

        holder.getView().setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // The quick-buy setting is read on every bind, so a cell reused from another item always
        // ends up with the right visibility.
        boolean quickBuyEnabled = DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiParameters.mSectionId, DesignSettings.DesignType.COMMERCE);
        if (quickBuyEnabled) {
            holder.getView().setQuickBuy(uiParameters.mSectionId, getObjectData());
            holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
        } else {
            holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public CatalogListItemView.CatalogListCardItemUIParameters getUIParameters(String sectionId) {
        CatalogListItemView.CatalogListCardItemUIParameters uiParameters = new CatalogListItemView.CatalogListCardItemUIParameters();
        uiParameters.generateCardParameters(sectionId);
        return uiParameters;
    }
}
