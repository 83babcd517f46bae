/*
 * Holds the current bag as LiveData, seeded from the bag cache when constructed, along with a bag
 * id and a pending order LiveData handed in from outside. Tracking the start of a checkout goes
 * straight to StatsManager.
 */
package com.obvizo.v2.commerce.core.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * The current bag (starting from the cached one) and the order being checked out from it.
 */
public class CommerceBagRepository {

    private final MutableLiveData<GBBag> mGbBagLive;
    private MutableLiveData<GBOrder> mPendingOrder;
    private String mBagId;

    /**
     * Package-private, so it is built from within this package, as CommerceRepository does.
     */
    CommerceBagRepository() {
        final GBBag cachedBag = CommerceCacheManager.getInstance().loadCommerceBag();
        mGbBagLive = new MutableLiveData<>(cachedBag);
        // A missing or unreadable cached bag gives a null bag and a null id.
        mBagId = cachedBag != null ? cachedBag.id : null;
    }

    public LiveData<GBBag> getGbBagLive() {
        return mGbBagLive;
    }

    public void setGBBag(GBBag bag) {
        // postValue may be called from any thread. The value lands on the main thread later, and a
        // second call before then replaces the first.
        mGbBagLive.postValue(bag);
    }

    public void setBagId(String bagId) {
        mBagId = bagId;
    }

    public void setPendingOrder(MutableLiveData<GBOrder> pendingOrder) {
        mPendingOrder = pendingOrder;
    }

    public void registerStartPaymentFlow(StatsManager.PaymentMethod method, StatsManager.CheckoutPath path) {
        StatsManager.getInstance().trackBeginCheckout(method, path);
    }
}
