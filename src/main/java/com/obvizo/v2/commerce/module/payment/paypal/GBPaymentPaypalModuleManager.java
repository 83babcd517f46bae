/*
 * One shared manager is created on the first getInstance call, which is synchronized so racing
 * threads share it, and its bridge instance is built with it. Checkout asks isModuleActivated,
 * then calls the bridge from getBridgeImplementation.
 */
package com.obvizo.v2.commerce.module.payment.paypal;

import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;
import com.obvizo.v2.payment.paypal.module.GBPaymentPaypalModuleBridge;

/**
 * Gives the PayPal payment bridge. The module is activated when its bridge is present.
 */
public class GBPaymentPaypalModuleManager {
    private static GBPaymentPaypalModuleManager sInstance;

    private final IPaymentPaypalModuleInterface mBridge = new GBPaymentPaypalModuleBridge();

    public static synchronized GBPaymentPaypalModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentPaypalModuleManager();
        }
        return sInstance;
    }

    public boolean isModuleActivated() {
        return mBridge != null;
    }

    public IPaymentPaypalModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
