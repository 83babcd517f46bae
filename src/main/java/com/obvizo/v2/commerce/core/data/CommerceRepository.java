/*
 * A lazily created singleton holding shop-wide commerce state as LiveData: the shop infos, the
 * last payment response and the payment services. It also holds one CommerceBagRepository made
 * with it. loadPaymentServices fills the services from the API, while infos and payment response
 * are written by callers through their mutable getters.
 */
package com.obvizo.v2.commerce.core.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.PaymentServicesAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;

/**
 * Shop-wide commerce state: the bag, the shop infos, the payment services and the last payment answer.
 */
public class CommerceRepository {

    private static final String TAG = "CommerceRepository";
    private static CommerceRepository instance;

    /**
     * Created with the singleton, so the cached bag is read once, on the first getInstance call.
     */
    private final CommerceBagRepository mBagRepository = new CommerceBagRepository();
    private final MutableLiveData<GBCommerceBaseInfos> mCommerceInfos = new MutableLiveData<>();
    private final MutableLiveData<GBPaymentResponse> mPaymentResponse = new MutableLiveData<>();
    private final MutableLiveData<GBPaymentServicesInfo> mPaymentServices = new MutableLiveData<>();

    /**
     * Synchronized so two threads calling it first at once do not build two instances.
     */
    public static synchronized CommerceRepository getInstance() {
        if (instance == null) {
            instance = new CommerceRepository();
        }
        return instance;
    }

    public CommerceBagRepository getBagRepository() {
        return mBagRepository;
    }

    /**
     * Returned mutable so callers such as CatalogAPIManager can post new infos into it.
     */
    public MutableLiveData<GBCommerceBaseInfos> getCommerceInfos() {
        return mCommerceInfos;
    }

    public MutableLiveData<GBPaymentResponse> getPaymentResponse() {
        return mPaymentResponse;
    }

    /**
     * A read-only view. Only loadPaymentServices writes it.
     */
    public LiveData<GBPaymentServicesInfo> getPaymentServices() {
        return mPaymentServices;
    }

    public void loadPaymentServices() {
        PaymentServicesAPIManager.getAvailableServices(new CommerceAPIManagerListener<GBPaymentServicesInfo>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBPaymentServicesInfo> responseAPI) {
                if (responseAPI.isSuccess()) {
                    // postValue is accepted from any thread the listener runs on.
                    mPaymentServices.postValue(responseAPI.getDataResponse());
                } else {
                    // A failure only logs, so any services loaded earlier stay published.
                    GBLog.e(TAG, "Payment services could not be loaded");
                }
            }
        });
    }

    /**
     * Puts the cached bag back in the bag repository (e.g. after the checkout order was dropped).
     */
    public void loadCommerceBag() {
        // Passes through setGBBag, so the bag is posted. When there is no cache or it cannot be
        // read, null is posted.
        mBagRepository.setGBBag(CommerceCacheManager.getInstance().loadCommerceBag());
    }
}
