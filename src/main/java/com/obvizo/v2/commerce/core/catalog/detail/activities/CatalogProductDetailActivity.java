/*
 * Shows one product variant's image, title, prices, option dropdowns, quantity picker and similar
 * products. startActivity stores its argument in a static field that onCreate reads, so the data
 * shown is that of the latest call; if it is missing or names no loaded variant, the screen closes
 * at once. The selection lives in ProductDetailsViewModel: the option dropdowns and the quantity
 * spinner write to it, refreshSelection rebuilds the dropdowns and prices from it, and LiveData
 * observers push the chosen quantity and the stock back into the quantity view.
 */
package com.obvizo.v2.commerce.core.catalog.detail.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductQuantitySelectorView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.vardhman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's details for the chosen variant: image, title, price, one dropdown an option, the
 * quantity and the similar products. The data comes from the last startActivity call.
 */
public class CatalogProductDetailActivity extends AppCompatActivity {

    /**
     * Static so the data reaches onCreate without going into the Intent; each startActivity call
     * replaces it.
     */
    private static ProductDetailsDataExtra sDataExtra;

    private ProductDetailsViewModel mViewModel;
    private final List<CatalogProductOptionsSelectorView> mOptionViews = new ArrayList<>();
    private CatalogProductQuantitySelectorView mQuantityView;
    private TextView mTVPrice;
    private TextView mTVCompareAt;

    public static void startActivity(Context context, ProductDetailsDataExtra data) {
        sDataExtra = data;
        Intent intent = new Intent(context, CatalogProductDetailActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ProductDetailsDataExtra data = sDataExtra;
        // A null extra and a variant not found in its list both end in finish before any layout is
        // set.
        GBVariant variant = data != null ? data.findVariant() : null;
        if (variant == null) {
            finish();
            return;
        }
        setContentView(R.layout.catalog_product_detail_activity);
        mViewModel = ViewModelProviders.of(this).get(ProductDetailsViewModel.class);
        // The view model gets the variant before the calls below read the product, option displays
        // and selected variant from it.
        mViewModel.initialize(variant);
        GBProduct product = mViewModel.getProduct();
        setTitle(product.title);
        StatsManager.getInstance().trackViewItem(product.title);

        // The section's card parameters give the thumbnail format and fallback bitmap for the main
        // image, asked for at half screen width.
        CatalogListItemView.CatalogListCardItemUIParameters imageParams = new CatalogListItemView.CatalogListCardItemUIParameters().generateCardParameters(data.sectionId);
        DataManager.instance().loadItemFocalImage(product.getMainThumbnail(imageParams.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH),
                (ImageView) findViewById(R.id.iv_product_image), imageParams.mDefaultBitmap);
        ((TextView) findViewById(R.id.tv_product_title)).setText(product.title);
        mTVPrice = findViewById(R.id.tv_price);
        mTVCompareAt = findViewById(R.id.tv_compare_at);
        // The compare-at price is drawn struck through, keeping the view's other paint flags.
        mTVCompareAt.setPaintFlags(mTVCompareAt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        LinearLayout optionsContainer = findViewById(R.id.options_container);
        // One selector view per option display, added to mOptionViews in the same order, which
        // refreshSelection uses to pair views with displays by index.
        for (final CatalogProductDetailsRepositoryData.DropdownOptionDisplay display : mViewModel.getOptionDisplays()) {
            CatalogProductOptionsSelectorView optionView = new CatalogProductOptionsSelectorView(this);
            optionView.initUI(new CatalogProductOptionsSelectorView.CatalogOptionsUIParams().generateOptionsParameters(data.sectionId));
            optionView.refreshAdapter(display);
            optionView.getOptionSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String value = (String) parent.getItemAtPosition(position);
                    // Only a value that differs from the selected variant's current value for this
                    // option changes the selection, so a callback reporting the value already
                    // chosen causes no refresh.
                    if (!value.equals(mViewModel.getSelectedVariant().options.get(display.getTitle()))) {
                        mViewModel.selectOptionValue(display.getTitle(), value);
                        refreshSelection();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            optionsContainer.addView(optionView);
            mOptionViews.add(optionView);
        }

        mQuantityView = findViewById(R.id.quantity_selector);
        mQuantityView.initUI(new CatalogProductQuantitySelectorView.CatalogQuantityUIParams().generateParameters(data.sectionId), mViewModel);
        mQuantityView.getQuantitySpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) parent.getItemAtPosition(position);
                // The 10+ entry opens a dialog for a larger quantity instead of being set as a
                // value.
                if ("10+".equals(value)) {
                    mQuantityView.displayQuantityDialog();
                } else {
                    mViewModel.setSelectedQuantity(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Moves the spinner to whatever quantity the view model reports.
        mViewModel.getSelectedQuantity().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String quantity) {
                mQuantityView.getSpinnerAdapter().setSelectionValue(quantity);
            }
        });
        mViewModel.getVariantStock().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer stock) {
                // A stock of exactly 0 disables the quantity selector; any other value enables it.
                mQuantityView.setEnabled(stock != 0);
            }
        });

        CatalogProductSimilarContainerView similarView = findViewById(R.id.similar_container);
        similarView.initUI(data.sectionId);
        similarView.refreshContent(product);

        // Fills the dropdowns and prices once at start; later calls come from option changes.
        refreshSelection();
    }

    private void refreshSelection() {
        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> displays = mViewModel.getOptionDisplays();
        // Views are paired with displays by index, so the number of displays must stay what it was
        // when the views were built.
        for (int i = 0; i < displays.size(); i++) {
            mOptionViews.get(i).refreshAdapter(displays.get(i));
        }
        GBVariant variant = mViewModel.getSelectedVariant();
        mTVPrice.setText(CatalogListItemView.formatPrice(variant.price));
        mTVCompareAt.setText(CatalogListItemView.formatPrice(variant.compareAt));
        // A compare-at price of exactly 0 hides the struck-through price.
        mTVCompareAt.setVisibility(variant.compareAt == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The chosen variant and product, the section, and the variants loaded with them.
     */
    public static class ProductDetailsDataExtra {
        public final String variantId;
        public final String productId;
        public final String sectionId;
        /**
         * Empty by default, so without setVariants findVariant returns null and the screen
         * finishes.
         */
        public List<GBVariant> variants = new ArrayList<>();

        public ProductDetailsDataExtra(String variantId, String productId, String sectionId) {
            this.variantId = variantId;
            this.productId = productId;
            this.sectionId = sectionId;
        }

        public ProductDetailsDataExtra setVariants(List<GBVariant> variants) {
            this.variants = variants;
            return this;
        }

        GBVariant findVariant() {
            for (GBVariant variant : variants) {
                // Both ids must match, and a variant with no product is skipped; the first match
                // in list order wins.
                if (variant.id.equals(variantId) && variant.product != null && variant.product.id.equals(productId)) {
                    return variant;
                }
            }
            return null;
        }
    }
}
