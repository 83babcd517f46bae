/*
 * Keeps the selection state of a product details screen: the product comes from the variant the
 * screen opens with, the selected variant is a plain field, and its stock and the chosen quantity
 * are live data for the views. Lookup of a variant by its options is done by
 * CatalogProductDetailsRepositoryData, and every selection change goes through selectVariant so
 * the stock follows it.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A product's details screen: the product, its selected variant with its stock, and the quantity.
 */
public class ProductDetailsViewModel extends AndroidViewModel {

    private GBProduct mProduct;
    private GBVariant mSelectedVariant;
    private final MutableLiveData<Integer> mVariantStock = new MutableLiveData<>();
    /**
     * Held as text starting at "1"; setCustomQuantity stores its int as decimal text, e.g. 12
     * becomes "12".
     */
    private final MutableLiveData<String> mSelectedQuantity = new MutableLiveData<>("1");

    public ProductDetailsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Selects the product's own copy of the given variant; later calls keep the first selection.
     */
    public void initialize(GBVariant variant) {
        // A screen recreated with the same view model keeps the user's current choice rather than
        // going back to the opening variant.
        if (mProduct != null) {
            return;
        }
        mProduct = variant.product;
        // When no variant of the product has the same options, the passed variant itself is
        // selected.
        GBVariant selected = CatalogProductDetailsRepositoryData.findVariant(mProduct, variant.options);
        selectVariant(selected != null ? selected : variant);
    }

    public GBProduct getProduct() {
        return mProduct;
    }

    public String getProductId() {
        // Needs initialize first; before it mProduct is null and this throws NullPointerException.
        return mProduct.id;
    }

    public GBVariant getSelectedVariant() {
        return mSelectedVariant;
    }

    public MutableLiveData<Integer> getVariantStock() {
        return mVariantStock;
    }

    public LiveData<String> getSelectedQuantity() {
        return mSelectedQuantity;
    }

    public void setSelectedQuantity(String quantity) {
        mSelectedQuantity.setValue(quantity);
    }

    public void setCustomQuantity(int quantity) {
        mSelectedQuantity.setValue(Integer.toString(quantity));
    }

    /**
     * Selects the variant with the new combination of options, or else the first one with that
     * value.
     */
    public void selectOptionValue(String optionName, String value) {
        // Copies so the selected variant's own map is untouched; e.g. {size: M, color: red} with
        // color=blue looks for {size: M, color: blue}.
        Map<String, String> wanted = new HashMap<>(mSelectedVariant.options);
        wanted.put(optionName, value);
        GBVariant variant = CatalogProductDetailsRepositoryData.findVariant(mProduct, wanted);
        if (variant == null) {
            // Fallback when that exact combination does not exist: the first variant in product
            // order carrying the value, whatever its other options.
            for (GBVariant v : mProduct.variants) {
                if (value.equals(v.options.get(optionName))) {
                    variant = v;
                    break;
                }
            }
        }
        // If no variant has the value at all, the selection and stock stay unchanged.
        if (variant != null) {
            selectVariant(variant);
        }
    }

    public List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> getOptionDisplays() {
        return CatalogProductDetailsRepositoryData.buildOptionDisplays(mProduct, mSelectedVariant);
    }

    private void selectVariant(GBVariant variant) {
        mSelectedVariant = variant;
        // setValue must run on the main thread; the field is set first, so observers calling
        // getSelectedVariant see the new variant.
        mVariantStock.setValue(variant.stock);
    }
}
