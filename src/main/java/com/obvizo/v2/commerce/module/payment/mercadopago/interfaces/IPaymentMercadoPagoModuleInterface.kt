package com.obvizo.v2.commerce.module.payment.mercadopago.interfaces

import android.content.Context
import androidx.lifecycle.LiveData
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

/**
 * What the checkout asks of the MercadoPago module. The payment ends on the authorization screen,
 * whose result comes through the live response.
 */
interface IPaymentMercadoPagoModuleInterface {

    fun initModule()

    /**
     * Each value holds the backend answer or an error text; observers must check both fields.
     */
    val getLiveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse>

    /**
     * orderId and sectionId are nullable, so implementations must handle either one missing.
     */
    fun executePayment(context: Context, orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
