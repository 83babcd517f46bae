/*
 * Fixed integer resource ids for a fragment container and a payment web view.
 */
package com.obvizo.v2.payment.mercadopago;

public final class R$id {
    public static final int fragment_container = 1979777024;
    public static final int view_payment_webview = 1979777025;
}
