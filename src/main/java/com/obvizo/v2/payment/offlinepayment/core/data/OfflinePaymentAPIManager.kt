/*
 * Pays an order offline through the commerce API. payOrderOfflinePayment builds the order URL from
 * the commerce base URL, the webzine id and the order id. It then posts an empty JSON body on
 * GBThreadPoolExecutor and passes the parsed GBPaymentResponse to the listener.
 */
package com.obvizo.v2.payment.offlinepayment.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object OfflinePaymentAPIManager {

    private var COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1/front/payment/"
    
    // <payment endpoint>:webzineId/order/:orderId/offline/pay/
    private var COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/offline/pay/"

    fun payOrderOfflinePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
    {
        val endUrl = getOfflinePaymentURL(orderId)

        // The body stays empty because the webzine and order are carried only in the URL.
        val paramsJSON = JSONObject()

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, endUrl) {
            override fun run() {
                val response = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(response, GBPaymentResponse::class.java, false, apiResponse)
                // The listener is called from inside run(), on the executor's thread rather than
                // the caller's, after handleAPIResponse has filled apiResponse.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    private fun getOfflinePaymentURL(orderId: String?): String{
        // Example: webzine id "42" and order id "7" give the base URL followed by
        // "/commerceapi/v1/front/payment/42/order/7/offline/pay/". A null orderId is formatted as
        // the text "null".
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(
            COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT,
            Settings.getWebzineid(),
            orderId
        )
    }

}
