/*
 * Starts and completes PayPal payments for an order through the commerce API. payOrderPaypal posts
 * to the order's createPayment path with a return URL carrying the order and section ids.
 * postPaypalExecutePayment posts the payer and payment ids to the order's executePayment path.
 * Both build their URL from the commerce base URL, the webzine id and the order id, run the post
 * on GBThreadPoolExecutor, parse the reply into GBPaymentResponse and pass it to the listener.
 */
package com.obvizo.v2.payment.paypal.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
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

object PaypalPaymentAPIManager {

    /**
     * Log tag for the JSON-building failures caught in both payment methods.
     */
    private val TAG = PaypalPaymentAPIManager::class.java.simpleName

    private var COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1/front/payment/"
    // "/commerceapi/v1/front/payment/%s/order/%s/paypal/createPayment/"
    private var COMMERCE_GET_PAYPAL_CREATEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/paypal/createPayment/"
    // "/commerceapi/v1/front/payment/%s/order/%s/paypal/executePayment/"
    private var COMMERCE_GET_PAYPAL_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/paypal/executePayment/"

    fun payOrderPaypal(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
    {
        val paramsJSON = JSONObject()
        val endpointUrl = getPaypalCreatePaymentURL(orderId)

        try {
            // Example: orderId "7" and sectionId "3" give the payment base URL followed by
            // "?orderId=7&sectionId=3". The values are appended as they are, without URL encoding,
            // and a null id becomes the text "null".
            paramsJSON.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            // A failure here is only logged, and the request is still sent without return_url.
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, endpointUrl) {
            override fun run() {
                // Unlike the two other posts in this document, this call passes -1 and no fifth
                // argument.
                val response = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams,-1)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(response, GBPaymentResponse::class.java, false, apiResponse)
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    private fun getPaypalCreatePaymentURL(orderId: String?): String{
        // Example: webzine id "42" and order id "7" give the base URL followed by
        // "/commerceapi/v1/front/payment/42/order/7/paypal/createPayment/".
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(
            COMMERCE_GET_PAYPAL_CREATEPAYMENT,
            Settings.getWebzineid(),
            orderId
        )
    }

    fun postPaypalExecutePayment(orderId: String?, payerId: String?, paymentId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
    {
        val endUrl = getPaypalExecutePaymentURL(orderId)

        val paramsJSON = JSONObject()

        try {
            paramsJSON.put("payer_id", payerId)
            // payer_id and payment_id are the only body fields, while the order id is carried only
            // in the URL.
            paramsJSON.put("payment_id", paymentId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, endUrl) {
            override fun run() {
                val response = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(response, GBPaymentResponse::class.java, false, apiResponse)
                // As in payOrderPaypal, the listener runs on the executor's thread once
                // apiResponse is filled.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    private fun getPaypalExecutePaymentURL(orderId: String?): String{
        // Builds the same path as getPaypalCreatePaymentURL, except that it ends in
        // executePayment/.
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(
            COMMERCE_GET_PAYPAL_EXECUTEPAYMENT,
            Settings.getWebzineid(),
            orderId
        )
    }

}
