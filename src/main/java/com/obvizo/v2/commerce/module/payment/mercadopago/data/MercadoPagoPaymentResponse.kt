package com.obvizo.v2.commerce.module.payment.mercadopago.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

/**
 * The end of a MercadoPago payment: the backend's answer, or an error text when the flow failed.
 */
class MercadoPagoPaymentResponse(
    var paymentResponse: CommerceAPIResponse<GBPaymentResponse>? = null,
    var errorMessage: String? = null
)
