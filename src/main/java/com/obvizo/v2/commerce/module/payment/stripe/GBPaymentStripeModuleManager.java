/*
 * getInstance lazily creates the one shared manager, synchronized so concurrent first calls agree,
 * and the bridge it holds is built at that moment. Checkout calls isModuleActivated, then runs
 * card payments through the bridge returned by getBridgeImplementation.
 */
package com.obvizo.v2.commerce.module.payment.stripe;

import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface;
import com.obvizo.v2.payment.stripe.module.GBPaymentStripeModuleBridge;

/**
 * Gives the card payment bridge. The module is activated when its bridge is present.
 */
public class GBPaymentStripeModuleManager {
    private static GBPaymentStripeModuleManager sInstance;

    private final IPaymentStripeModuleInterface mBridge = new GBPaymentStripeModuleBridge();

    public static synchronized GBPaymentStripeModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentStripeModuleManager();
        }
        return sInstance;
    }

    public boolean isModuleActivated() {
        return mBridge != null;
    }

    public IPaymentStripeModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
