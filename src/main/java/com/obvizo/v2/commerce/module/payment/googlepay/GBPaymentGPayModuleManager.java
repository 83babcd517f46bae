/*
 * Lazily creates one shared manager whose bridge is built when the manager is constructed;
 * getInstance is synchronized so concurrent first calls get the same instance. Callers check
 * isModuleActivated, then take getBridgeImplementation to run a payment.
 */
package com.obvizo.v2.commerce.module.payment.googlepay;

import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;
import com.obvizo.v2.payment.googlepay.module.GBPaymentGPayModuleBridge;

/**
 * Gives the Google Pay bridge. The module is activated when its bridge is present.
 */
public class GBPaymentGPayModuleManager {
    private static GBPaymentGPayModuleManager sInstance;

    private final IPaymentGPayModuleInterface mBridge = new GBPaymentGPayModuleBridge();

    public static synchronized GBPaymentGPayModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentGPayModuleManager();
        }
        return sInstance;
    }

    public boolean isModuleActivated() {
        return mBridge != null;
    }

    public IPaymentGPayModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
