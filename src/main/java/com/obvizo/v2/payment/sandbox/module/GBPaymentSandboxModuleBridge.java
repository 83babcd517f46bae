/*
 * Hands a sandbox payment of the order straight to SandboxPaymentAPIManager, and the caller's
 * listener gets its answer directly; unlike the offline bridge, no payment flow start is
 * registered here.
 */
package com.obvizo.v2.payment.sandbox.module;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager;

/**
 * Payment bridge implementation for the sandbox payment module.
 */
public class GBPaymentSandboxModuleBridge implements IPaymentSandboxModuleInterface {

    @Override
    public void executePayment(String orderId, CommerceAPIManagerListener<GBPaymentResponse> listener) {
        SandboxPaymentAPIManager.INSTANCE.payOrderSandbox(orderId, listener);
    }
}
