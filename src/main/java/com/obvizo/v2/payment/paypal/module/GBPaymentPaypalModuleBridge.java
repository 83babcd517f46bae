package com.obvizo.v2.payment.paypal.module;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager;

/**
 * Payment bridge implementation for the PayPal module. The created payment (with its approval URL)
 * goes to the listener as it is.
 */
public class GBPaymentPaypalModuleBridge implements IPaymentPaypalModuleInterface {

    /**
     * The listener is passed straight through, so no payment flow start is recorded here.
     */
    @Override
    public void executePayment(String orderId, String sectionId, CommerceAPIManagerListener<GBPaymentResponse> listener) {
        PaypalPaymentAPIManager.INSTANCE.payOrderPaypal(orderId, sectionId, listener);
    }

    /**
     * Second step: after the payer approved the created payment, its payer and payment ids are
     * sent on for orderId.
     */
    @Override
    public void executePaypalPayment(String orderId, String payerId, String paymentId,
                                     CommerceAPIManagerListener<GBPaymentResponse> listener) {
        PaypalPaymentAPIManager.INSTANCE.postPaypalExecutePayment(orderId, payerId, paymentId, listener);
    }
}
