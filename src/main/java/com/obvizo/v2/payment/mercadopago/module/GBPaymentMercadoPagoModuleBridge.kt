package com.obvizo.v2.payment.mercadopago.module

import android.content.Context
import androidx.lifecycle.LiveData
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoPaymentAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

/**
 * Payment bridge implementation for the MercadoPago module: creates the payment, then opens its
 * authorization page. The flow's result comes through the live response.
 */
class GBPaymentMercadoPagoModuleBridge : IPaymentMercadoPagoModuleInterface {

    /**
     * LiveData replays its last value to new observers. Clearing it here keeps an earlier
     * payment's outcome from reaching the next checkout.
     */
    override fun initModule() {
        MercadoPagoRepositoryData.setLiveMercadoPagoResponse(null)
    }

    override val getLiveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse>
        get() = MercadoPagoRepositoryData.liveMercadoPagoResponse

    /**
     * The listener and the authorization screen start both come from the API manager's pool
     * thread. The screen is started with the given context.
     */
    override fun executePayment(
        context: Context,
        orderId: String?,
        sectionId: String?,
        listener: CommerceAPIManagerListener<GBPaymentResponse>
    ) {
        MercadoPagoPaymentAPIManager.createPayment(orderId, sectionId, CommerceAPIManagerListener { apiResponse ->
            // The created payment is only PENDING: its result comes through the live response once
            // the payer authorized it, so the listener hears only a payment that could not start.
            val authorizationUrl = if (apiResponse.isSuccess) apiResponse.dataResponse.authorizationUrl else null
            // A successful answer without a usable authorization URL also goes to the listener
            // unchanged.
            if (Utils.isStringValid(authorizationUrl)) {
                MercadoPagoPaymentExternalAuthorizationActivity.startActivity(context, authorizationUrl!!, sectionId)
            } else listener.onRequestResponse(apiResponse)
        })
    }
}
