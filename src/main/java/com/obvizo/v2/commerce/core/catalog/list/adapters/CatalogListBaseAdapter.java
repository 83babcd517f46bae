/*
 * Turns a list of variants into recycler indicators. addListData keeps the list, asks the
 * subclass's generateIndicator for one indicator per variant in list order, and hands them to
 * addGBListIndicators at the start or the end. The shop infos given to setCommerceBaseInfos stay
 * in a protected field for subclasses to read.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the catalog list adapters: one indicator a variant, made by the subclass.
 */
public abstract class CatalogListBaseAdapter extends GBBaseRecyclerAdapter<GBVariant> {

    private List<GBVariant> mListVariants = new ArrayList<>();
    protected GBCommerceBaseInfos mCommerceBaseInfos;

    public CatalogListBaseAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId) {
        super(context, configs, sectionId);
    }

    protected abstract GBRecyclerViewIndicator generateIndicator(GBVariant variant);

    @Override
    public void addListData(List<GBVariant> list, boolean shouldAddAtTheStart) {
        // The field is replaced, not extended, so getListVariants returns only the last list
        // passed, even when these indicators are added next to earlier ones.
        mListVariants = list;
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        for (GBVariant variant : list) {
            indicators.add(generateIndicator(variant));
        }
        addGBListIndicators(indicators, shouldAddAtTheStart);
    }

    public List<GBVariant> getListVariants() {
        return mListVariants;
    }

    public void setCommerceBaseInfos(GBCommerceBaseInfos commerceBaseInfos) {
        mCommerceBaseInfos = commerceBaseInfos;
    }
}
