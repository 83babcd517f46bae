package com.obvizo.v2.commerce.module.payment.googlepay.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * What the checkout asks of the Google Pay module. The listener gets null when nothing was paid.
 */
public interface IPaymentGPayModuleInterface {

    /**
     * Listeners must handle a null response before calling isSuccess().
     */
    void executePayment(String orderId, boolean oneClick, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
