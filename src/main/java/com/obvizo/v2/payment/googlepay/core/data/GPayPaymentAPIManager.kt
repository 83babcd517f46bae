/*
 * Sends a Google Pay token to the commerce API to pay an order and hands the parsed answer to a
 * listener. payOrderGPay wraps the token in a JSON body and builds the order's pay URL on the
 * caller's thread. It then queues a DownloadRunnable that posts the body and fills a
 * CommerceAPIResponse through CommerceAPIResponse.handleAPIResponse.
 */
package com.obvizo.v2.payment.googlepay.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

/**
 * Pays an order with a Google Pay token. The request runs on the shared pool, so the listener is
 * invoked on a pool thread.
 */
object GPayPaymentAPIManager {
    private val TAG = GPayPaymentAPIManager::class.java.simpleName

    private var COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1/front/payment/"
    // The first %s takes the webzine id and the second the order id.
    private var COMMERCE_PAY_GPAY_ORDER = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/gpay/pay/"

    private fun getPaymentGPayURL(orderId: String?): String {
        // Example: webzine id W and order 42 give the commerce base URL followed by
        // "/commerceapi/v1/front/payment/W/order/42/gpay/pay/".
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(COMMERCE_PAY_GPAY_ORDER, Settings.getWebzineid(), orderId)
    }

    fun payOrderGPay(orderId: String?, token: String, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        try {
            paramsJSON.put("token", token)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }
        val url = getPaymentGPayURL(orderId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val json = AuthJWTRequests.post(
                    mUrl,
                    paramsJSON,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )

                // Each request gets a fresh response. handleAPIResponse fills it from the raw
                // answer with GBPaymentResponse as the model class. The listener receives it on
                // every path that does not throw, success or failure.
                val result = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(
                    json,
                    GBPaymentResponse::class.java,
                    false,
                    result
                )

                listener.onRequestResponse(result)
            }
        })
    }
}
