/*
 * A single manager instance is made lazily under a synchronized getInstance, and the bridge it
 * holds is created during that construction. Callers test isModuleActivated before taking the
 * bridge from getBridgeImplementation to run a sandbox payment.
 */
package com.obvizo.v2.commerce.module.payment.sandbox;

import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;
import com.obvizo.v2.payment.sandbox.module.GBPaymentSandboxModuleBridge;

/**
 * Gives the sandbox payment bridge. The module is activated when its bridge is present.
 */
public class GBPaymentSandboxModuleManager {
    private static GBPaymentSandboxModuleManager sInstance;

    private final IPaymentSandboxModuleInterface mBridge = new GBPaymentSandboxModuleBridge();

    public static synchronized GBPaymentSandboxModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentSandboxModuleManager();
        }
        return sInstance;
    }

    public boolean isModuleActivated() {
        return mBridge != null;
    }

    public IPaymentSandboxModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
