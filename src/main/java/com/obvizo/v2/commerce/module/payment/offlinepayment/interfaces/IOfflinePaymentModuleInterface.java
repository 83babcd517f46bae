package com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * What the checkout asks of the offline payment module.
 */
public interface IOfflinePaymentModuleInterface {

    /**
     * The outcome comes only through the listener; check isSuccess() before reading the payment.
     */
    void executePayment(String orderId, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
