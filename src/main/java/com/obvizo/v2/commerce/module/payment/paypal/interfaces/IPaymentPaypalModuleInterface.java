package com.obvizo.v2.commerce.module.payment.paypal.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * What the checkout asks of the PayPal payment module: create the payment, then execute it once
 * the payer approved it.
 */
public interface IPaymentPaypalModuleInterface {

    /**
     * First step: creates the payment for the order, which the payer must then approve.
     */
    void executePayment(String orderId, String sectionId, CommerceAPIManagerListener<GBPaymentResponse> listener);

    /**
     * Second step: payerId and paymentId come from the payer's approval; call it only after that
     * approval.
     */
    void executePaypalPayment(String orderId, String payerId, String paymentId,
                              CommerceAPIManagerListener<GBPaymentResponse> listener);
}
