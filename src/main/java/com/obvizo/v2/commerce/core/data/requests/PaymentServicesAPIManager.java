/*
 * Fetches the shop's available payment services without blocking the caller. getAvailableServices
 * queues a runnable on the shared thread pool, which makes an authenticated GET with the current
 * UTM parameters, turns the result into a CommerceAPIResponse of GBPaymentServicesInfo and hands
 * it to the listener on that pool thread, so a listener touching views must switch to the main
 * thread.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.stats.UTMParamsManager;

/**
 * Asks the commerce API which payment services the shop offers; answers from the worker thread.
 */
public class PaymentServicesAPIManager {

    public static void getAvailableServices(final CommerceAPIManagerListener<GBPaymentServicesInfo> listener) {
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, CommerceAPIUtils.getPaymentApiAvailableServicesUrl()) {
            @Override
            public void run() {
                final HttpResultAuth resultAuth = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1, 2);
                final CommerceAPIResponse<GBPaymentServicesInfo> responseAPI = new CommerceAPIResponse<>();
                // false asks for one object built from the JSON body, not a list; failed or
                // unreadable answers also end in a response with success false, so the listener is
                // reached for them too.
                CommerceAPIResponse.handleAPIResponse(resultAuth, GBPaymentServicesInfo.class, false, responseAPI);
                listener.onRequestResponse(responseAPI);
            }
        });
    }
}
