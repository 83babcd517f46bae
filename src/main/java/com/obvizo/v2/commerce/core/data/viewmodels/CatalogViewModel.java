/*
 * Holds one section's catalog list state for the screen: the variants and paging come from its own
 * CatalogListRepository, the shared commerce infos from the CommerceRepository singleton, and the
 * filters from live data held here. reloadList and loadMore need initialize first, since both
 * resolve the collection id from the section id it stores.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.util.List;

/**
 * The catalog list of one section: the variants loaded so far, the paging and the filters.
 */
public class CatalogViewModel extends AndroidViewModel {

    /**
     * Set only by initialize; read on every load to look up the collection id.
     */
    private String mSectionId;
    private final CatalogListRepository mCatalogListRepository = new CatalogListRepository();
    /**
     * Starts with no value; getFilters then substitutes an empty CommerceFilters, so loads before
     * any filter is chosen send none.
     */
    private final MutableLiveData<CommerceFilters> mCatalogFilters = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsFiltersDisabled = new MutableLiveData<>(false);

    public CatalogViewModel(@NonNull Application application) {
        super(application);
    }

    public void initialize(String sectionId) {
        mSectionId = sectionId;
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfos() {
        return CommerceRepository.getInstance().getCommerceInfos();
    }

    public LiveData<List<GBVariant>> getVariantsList() {
        return mCatalogListRepository.getVariants();
    }

    public boolean hasMorePages() {
        return mCatalogListRepository.hasMorePages();
    }

    public CatalogListRepository getCatalogListRepository() {
        return mCatalogListRepository;
    }

    public LiveData<CommerceFilters> getCatalogFilters() {
        return mCatalogFilters;
    }

    public LiveData<Boolean> getIsFiltersDisabled() {
        return mIsFiltersDisabled;
    }

    /**
     * Loads page 1 again; with clearList the shown list is emptied at once.
     */
    public void reloadList(boolean clearList) {
        // Collection id and filters are read at call time, so a reload right after cleanFilters
        // sends the empty filters.
        mCatalogListRepository.reload(getCollectionId(), getFilters(), clearList);
    }

    public void loadMore() {
        // Sends the filters current at call time together with the collection id.
        mCatalogListRepository.loadMore(getCollectionId(), getFilters());
    }

    public void cleanFilters() {
        // setValue needs the main thread; observers receive a new empty instance whose filter
        // count is zero.
        mCatalogFilters.setValue(new CommerceFilters());
    }

    private String getCollectionId() {
        return Settings.getGbsettingsSectionsCommercesource(mSectionId).getCollectionId();
    }

    private CommerceFilters getFilters() {
        // With no value yet, a fresh empty set is returned but not stored, so each call creates
        // another.
        return mCatalogFilters.getValue() != null ? mCatalogFilters.getValue() : new CommerceFilters();
    }
}
