/*
 * A vertical catalog card inflated from its layout. initUI turns the section's thumb format into a
 * height-to-width ratio, and onMeasure applies that ratio to the thumbnail before every measure
 * pass. setPrice fills both price texts, and setQuickBuy makes the quick-buy container open the
 * product details for one variant.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.vardhman.R;

import java.util.Collections;
import java.util.Locale;

/**
 * A catalog card: thumbnail (its height follows the thumb format), quick-buy button, title, price
 * and the struck-through compare-at price.
 */
public class CatalogListItemView extends LinearLayout {

    public GBTextView mTVTitle;
    public ImageView mIVThumbnail;
    public ViewGroup mQuickBuyContainer;
    private TextView mTVPrice;
    private TextView mTVCompareAt;
    /**
     * Thumbnail height over width. It stays 1 until initUI picks another value.
     */
    private float mThumbRatio = 1f;

    public CatalogListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the ids below are found among its own children.
        inflate(context, R.layout.catalog_list_item_view, this);
        mTVTitle = findViewById(R.id.tv_title);
        mIVThumbnail = findViewById(R.id.iv_thumbnail);
        mQuickBuyContainer = findViewById(R.id.quick_buy_container);
        mTVPrice = findViewById(R.id.tv_price);
        mTVCompareAt = findViewById(R.id.tv_compare_at);
        // ORs in the strike-through flag, keeping the paint flags already set.
        mTVCompareAt.setPaintFlags(mTVCompareAt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Always two decimals with a dot, whatever the device locale: 12.5 becomes "12.50 €".
     */
    public static String formatPrice(double price) {
        return String.format(Locale.US, "%.2f €", price);
    }

    public void initUI(CatalogListCardItemUIParameters uiParameters) {
        // Portrait gives 4/3, so a 300 px wide thumbnail is 400 px tall. Landscape gives 3/4, or
        // 225 px. Any other format, null included, gives a square.
        if ("portrait".equals(uiParameters.mThumbFormat)) {
            mThumbRatio = 4f / 3f;
        } else if ("landscape".equals(uiParameters.mThumbFormat)) {
            mThumbRatio = 3f / 4f;
        } else {
            mThumbRatio = 1f;
        }
    }

    public void setPrice(double price, double compareAt) {
        mTVPrice.setText(formatPrice(price));
        mTVCompareAt.setText(formatPrice(compareAt));
        // Only a compare-at of exactly 0 hides the struck-through text. Its text is set either
        // way.
        mTVCompareAt.setVisibility(compareAt == 0 ? GONE : VISIBLE);
    }

    /**
     * The quick-buy button opens the product's details, as a tap on the cell does.
     */
    public void setQuickBuy(final String sectionId, final GBVariant variant) {
        mQuickBuyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details receive this variant as their only variant.
                CatalogProductDetailActivity.startActivity(getContext(),
                        new CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, variant.product.id, sectionId)
                                .setVariants(Collections.singletonList(variant)));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width inside the horizontal padding, taken from the parent's spec before any child
        // is measured.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Set on the layout params before super.onMeasure, so the thumbnail is measured at this
        // height. The cast truncates: 301 × 4/3 = 401.33 gives 401.
        mIVThumbnail.getLayoutParams().height = (int) (width * mThumbRatio);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class CatalogListCardItemUIParameters extends CommonListCellBaseUIParameters {
        public String mThumbFormat;
        public Bitmap mDefaultBitmap;

        public CatalogListCardItemUIParameters generateCardParameters(String sectionId) {
            // The base parameters come first, then the thumb format read by initUI.
            generateParameters(sectionId);
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE);
            // A new 1x1 bitmap, filled light grey, is made on each call.
            mDefaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            mDefaultBitmap.eraseColor(Color.LTGRAY);
            return this;
        }
    }
}
