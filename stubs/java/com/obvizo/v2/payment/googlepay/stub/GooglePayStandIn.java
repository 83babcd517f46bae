package com.obvizo.v2.payment.googlepay.stub;

import androidx.annotation.VisibleForTesting;

/**
 * Stand-in for the Google Pay client (a billing service, not rebuilt here). It answers unpaid: no
 * payment token, unless a test set one through its own call to {@link #setTestToken(String)}.
 */
public final class GooglePayStandIn {
    private static String sTestToken;

    private GooglePayStandIn() {
    }

    /**
     * Returns the payment token for the order, or null when nothing was paid.
     */
    public static String requestPaymentToken(String orderId) {
        return sTestToken;
    }

    @VisibleForTesting
    public static void setTestToken(String token) {
        sTestToken = token;
    }
}
