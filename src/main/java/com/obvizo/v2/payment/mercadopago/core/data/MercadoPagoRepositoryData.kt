package com.obvizo.v2.payment.mercadopago.core.data

import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse

/**
 * Holds the last result of the MercadoPago flow, published by its screens and observed by the
 * checkout.
 */
object MercadoPagoRepositoryData {

    /**
     * Null is posted to clear the previous flow's result. Posting twice before the main thread
     * runs keeps only the last value.
     */
    val liveMercadoPagoResponse = MutableLiveData<MercadoPagoPaymentResponse>()

    // Posted, so the screens and the pool threads may publish.
    fun setLiveMercadoPagoResponse(response: MercadoPagoPaymentResponse?) {
        liveMercadoPagoResponse.postValue(response)
    }
}
