package com.obvizo.v2.commerce.module.payment.mercadopago;

import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface;
import com.obvizo.v2.payment.mercadopago.module.GBPaymentMercadoPagoModuleBridge;

/**
 * Gives the MercadoPago payment bridge. The module is activated when its bridge is present.
 */
public class GBPaymentMercadoPagoModuleManager {
    /**
     * Built when the class is first used; every caller shares this one bridge.
     */
    private static final IPaymentMercadoPagoModuleInterface sBridge = new GBPaymentMercadoPagoModuleBridge();

    /**
     * True whenever the class has loaded, since the bridge is made in its static initializer.
     */
    public static boolean isModuleActivated() {
        return sBridge != null;
    }

    public static IPaymentMercadoPagoModuleInterface getBridgeImplementation() {
        return sBridge;
    }
}
