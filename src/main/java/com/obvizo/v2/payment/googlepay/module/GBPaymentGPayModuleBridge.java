package com.obvizo.v2.payment.googlepay.module;

import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.googlepay.core.data.GPayPaymentAPIManager;
import com.obvizo.v2.payment.googlepay.stub.GooglePayStandIn;

/**
 * Payment bridge implementation for the Google Pay module: gets a payment token, then pays the order
 * with it. Without a token (nothing paid) the listener gets null.
 */
public class GBPaymentGPayModuleBridge implements IPaymentGPayModuleInterface {

    /**
     * Records the payment flow start only after the server answered the pay call, tagged with the
     * one-click or regular checkout path. The null-token path records nothing.
     */
    @Override
    public void executePayment(String orderId, final boolean oneClick, final CommerceAPIManagerListener<GBPaymentResponse> listener) {
        String token = GooglePayStandIn.requestPaymentToken(orderId);
        if (token == null) {
            // Like the payment sheet, the unpaid answer comes later on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> listener.onRequestResponse(null));
            return;
        }
        GPayPaymentAPIManager.INSTANCE.payOrderGPay(orderId, token, new CommerceAPIManagerListener<GBPaymentResponse>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBPaymentResponse> apiResponse) {
                // The stats entry is recorded before the listener hears the answer, and it is
                // recorded for unsuccessful answers too.
                CommerceRepository.getInstance().getBagRepository().registerStartPaymentFlow(StatsManager.PaymentMethod.GOOGLE_PAY,
                        oneClick ? StatsManager.CheckoutPath.ONE_CLICK : StatsManager.CheckoutPath.REGULAR);
                listener.onRequestResponse(apiResponse);
            }
        });
    }
}
