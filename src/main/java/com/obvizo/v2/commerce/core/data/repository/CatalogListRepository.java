/*
 * Pages are asked from CatalogAPIManager PER_PAGE variants at a time and merged into one list,
 * which is published with a loading flag. Each request takes a new id, and an answer whose id is
 * no longer the latest is dropped. reload and loadMore use setValue, so they must run on the main
 * thread. Answers come back through postValue.
 */
package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a collection loaded so far. A reload starts again from page 1 and makes any answer
 * still on its way stale.
 */
public class CatalogListRepository {

    private static final int PER_PAGE = 6;

    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>(false);
    private final MutableLiveData<List<GBVariant>> mVariants = new MutableLiveData<>();
    /**
     * Id of the latest request. Answers carrying any other id are stale.
     */
    private volatile int mRequestId;
    /**
     * Last page accepted. It stays unchanged after a failure, so loadMore asks for the same next
     * page again.
     */
    private volatile int mPage;
    /**
     * False until a first page answers, so loadMore does nothing before a reload.
     */
    private volatile boolean mHasMore;
    /**
     * Every variant merged so far. Each accepted page replaces it with a new list instead of
     * changing it in place.
     */
    private List<GBVariant> mLoaded = new ArrayList<>();

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<List<GBVariant>> getVariants() {
        return mVariants;
    }

    public boolean hasMorePages() {
        return mHasMore;
    }

    public void reload(String collectionId, CommerceFilters filters, boolean clearList) {
        if (clearList) {
            // Empties the shown list at once. Without clearList the old items stay until page 1
            // replaces them.
            mVariants.setValue(new ArrayList<GBVariant>());
        }
        load(collectionId, filters, 1);
    }

    public void loadMore(String collectionId, CommerceFilters filters) {
        // Needs a page that reported has_more and no load in flight.
        if (mHasMore && !Boolean.TRUE.equals(mIsLoading.getValue())) {
            load(collectionId, filters, mPage + 1);
        }
    }

    private void load(String collectionId, CommerceFilters filters, final int page) {
        // Incrementing makes every earlier request stale, including a loadMore overtaken by a
        // reload.
        final int requestId = ++mRequestId;
        mIsLoading.setValue(true);
        CatalogAPIManager.loadCatalogPage(collectionId, page, PER_PAGE, filters, new CommerceAPIManagerListener<CatalogAPIManager.CatalogPage>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<CatalogAPIManager.CatalogPage> responseAPI) {
                // A stale answer returns before clearing the loading flag. The latest request's
                // answer clears it.
                if (requestId != mRequestId) {
                    return;
                }
                if (responseAPI.isSuccess()) {
                    CatalogAPIManager.CatalogPage data = responseAPI.getDataResponse();
                    List<GBVariant> list = new ArrayList<>();
                    // Page 1 starts a new list and later pages append. With 6 per page, page 3
                    // gives the 12 earlier variants plus its own.
                    if (page > 1) {
                        list.addAll(mLoaded);
                    }
                    list.addAll(data.variants);
                    mLoaded = list;
                    mPage = page;
                    mHasMore = data.hasMore;
                    mVariants.postValue(list);
                }
                // Cleared on failure too, so another loadMore can be made.
                mIsLoading.postValue(false);
            }
        });
    }
}
