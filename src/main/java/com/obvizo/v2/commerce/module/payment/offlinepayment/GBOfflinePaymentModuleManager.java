package com.obvizo.v2.commerce.module.payment.offlinepayment;

import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface;
import com.obvizo.v2.payment.offlinepayment.module.GBOfflinePaymentModuleBridge;

/**
 * Gives the offline payment bridge. The module is activated when its bridge is present.
 */
public class GBOfflinePaymentModuleManager {
    /**
     * Built when the class is first used; every caller shares this one bridge.
     */
    private static final IOfflinePaymentModuleInterface sBridge = new GBOfflinePaymentModuleBridge();

    /**
     * True whenever the class has loaded, since the bridge is made in its static initializer.
     */
    public static boolean isModuleActivated() {
        return sBridge != null;
    }

    public static IOfflinePaymentModuleInterface getBridgeImplementation() {
        return sBridge;
    }
}
