package com.obvizo.v2.commerce.module.payment.sandbox.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * What the checkout asks of the sandbox payment module.
 */
public interface IPaymentSandboxModuleInterface {

    /**
     * The outcome comes only through the listener; check isSuccess() first.
     */
    void executePayment(String orderId, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
