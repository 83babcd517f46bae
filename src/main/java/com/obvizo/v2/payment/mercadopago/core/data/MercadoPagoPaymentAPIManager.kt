/*
 * Builds the commerce API's two MercadoPago payment calls: createPayment sends the return_url that
 * the payment page comes back to, and executePayment sends the callback_url it came back with.
 * Both format an endpoint path with the Settings.getWebzineid() value and the order id. Each posts
 * a JSON body with the UTM parameters through AuthJWTRequests, parses the answer into a
 * CommerceAPIResponse and passes it on.
 */
package com.obvizo.v2.payment.mercadopago.core.data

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

/**
 * Creates and executes MercadoPago payments through the commerce API. Each request runs on the
 * shared thread pool, and every listener is called back from that pool thread.
 */
object MercadoPagoPaymentAPIManager {

    private val TAG = MercadoPagoPaymentAPIManager::class.java.simpleName

    private var COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1/front/payment/"
    /**
     * Each template has two %s slots, which getPaymentURL fills with the Settings.getWebzineid()
     * value first and the order id second; with W and 42 the create path ends in
     * W/order/42/mercadopago/createPayment/.
     */
    private var COMMERCE_MERCADOPAGO_CREATEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercadopago/createPayment/"
    private var COMMERCE_MERCADOPAGO_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercadopago/executePayment/"

    fun createPayment(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        val endpointUrl = getPaymentURL(COMMERCE_MERCADOPAGO_CREATEPAYMENT, orderId)

        try {
            // orderId and sectionId ride as query parameters, and orderId is the one
            // MercadoPagoPaymentLoadingCallbackActivity reads back from its URL. The values are
            // joined as they are, so a null id becomes the text null.
            paramsJSON.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            // A failed put is only logged, and the request still goes out with the body as it
            // stands.
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, endpointUrl) {
            override fun run() {
                val response = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                // handleAPIResponse fills apiResponse in place, so the listener gets this same
                // object for success and failure alike, never null.
                CommerceAPIResponse.handleAPIResponse(response, GBPaymentResponse::class.java, false, apiResponse)
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    /**
     * Turns the callback URL that ended the authorization into the payment result.
     */
    fun executePayment(orderId: String?, callbackUrl: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        val endpointUrl = getPaymentURL(COMMERCE_MERCADOPAGO_EXECUTEPAYMENT, orderId)

        try {
            // JSONObject.put with a null value removes the key, so a null callbackUrl sends an
            // empty body.
            paramsJSON.put("callback_url", callbackUrl)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, endpointUrl) {
            override fun run() {
                val response = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(response, GBPaymentResponse::class.java, false, apiResponse)
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    private fun getPaymentURL(path: String, orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(path, Settings.getWebzineid(), orderId)
    }
}
