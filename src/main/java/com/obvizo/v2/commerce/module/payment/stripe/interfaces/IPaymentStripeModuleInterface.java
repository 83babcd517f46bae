/*
 * Contract for the card payment module: executePayment pays an order with a chosen method,
 * getPaymentStatus queries an order's payment state, and both reply through a listener whose
 * response type the signatures leave open.
 */
package com.obvizo.v2.commerce.module.payment.stripe.interfaces;

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

/**
 * What the checkout asks of the card payment module.
 */
public interface IPaymentStripeModuleInterface {

    void executePayment(String sectionId, String orderId, CommerceCheckoutPaymentMethod paymentMethod,
                        Boolean isPayOneClick, CommerceAPIManagerListener apiListener);

    void getPaymentStatus(String orderId, CommerceAPIManagerListener apiListener);
}
