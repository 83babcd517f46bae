/*
 * Pays an order by the offline method through OfflinePaymentAPIManager. It then records the start
 * of an offline payment flow on the regular checkout path in the bag repository, and passes the
 * server's answer on unchanged to the caller's listener.
 */
package com.obvizo.v2.payment.offlinepayment.module;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager;

/**
 * Payment bridge implementation for the offline payment module.
 */
public class GBOfflinePaymentModuleBridge implements IOfflinePaymentModuleInterface {

    @Override
    public void executePayment(String orderId, final CommerceAPIManagerListener<GBPaymentResponse> listener) {
        OfflinePaymentAPIManager.INSTANCE.payOrderOfflinePayment(orderId, new CommerceAPIManagerListener<GBPaymentResponse>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBPaymentResponse> apiResponse) {
                // As for the card payment, the flow start is recorded once the server answered.
                CommerceRepository.getInstance().getBagRepository().registerStartPaymentFlow(StatsManager.PaymentMethod.OFFLINE, StatsManager.CheckoutPath.REGULAR);
                // The start is registered before forwarding and for every answer, failed ones
                // included, so the caller sees the stats already updated.
                listener.onRequestResponse(apiResponse);
            }
        });
    }
}
