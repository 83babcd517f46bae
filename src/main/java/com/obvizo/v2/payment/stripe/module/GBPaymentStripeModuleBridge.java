/*
 * Forwards Stripe payment requests to the singleton StripePaymentAPIManager and relays its results
 * to the caller's listener. executePayment wraps the caller's listener so that, once the card
 * payment response arrives, a credit-card payment-flow start is recorded on the bag repository,
 * tagged one-click or regular, before the response is passed on. getPaymentStatus passes the
 * caller's listener straight through with no extra work.
 */
package com.obvizo.v2.payment.stripe.module;

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.stripe.core.data.StripePaymentAPIManager;

/**
 * Payment bridge implementation for {@code GBPaymentStripeModule}
 */
public class GBPaymentStripeModuleBridge implements IPaymentStripeModuleInterface {
    private static final String TAG = "GBPaymentStripeModuleBridge";

    // region - PUBLIC METHODS IMPLEMENTATIONS

    @Override
    public void executePayment(
            String sectionId,
            String orderId,
            final CommerceCheckoutPaymentMethod paymentMethod,
            final Boolean isPayOneClick,
            final CommerceAPIManagerListener apiListener) {
        StripePaymentAPIManager.INSTANCE.payOrderCreditCard(sectionId, orderId, paymentMethod, isPayOneClick, new CommerceAPIManagerListener<GBPaymentResponse>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBPaymentResponse> apiResponse) {

                // The flow start is recorded whatever the response holds, success or failure, and
                // only once the response has arrived.
                if (isPayOneClick) {
                    CommerceRepository.getInstance().getBagRepository().registerStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.ONE_CLICK);
                } else {
                    CommerceRepository.getInstance().getBagRepository().registerStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.REGULAR);
                }

                // Recording runs first, so the caller gets the response only after the stats call
                // returns.
                apiListener.onRequestResponse(apiResponse);
            }
        });
    }

    @Override
    public void getPaymentStatus(String orderId, CommerceAPIManagerListener apiListener) {
        StripePaymentAPIManager.INSTANCE.getPaymentStatus(orderId, apiListener);
    }

    // endregion
}
