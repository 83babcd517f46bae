/*
 * Sends a sandbox payment request for one order to the commerce API and hands the parsed result to
 * a listener. payOrderSandbox builds the target address through getPaymentSandboxURL, then queues
 * a DownloadRunnable on the shared thread pool. Its run() posts an empty JSON body, parses the
 * reply into a CommerceAPIResponse of GBPaymentResponse and passes that to the listener from
 * inside run().
 */
package com.obvizo.v2.payment.sandbox.core.data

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

object SandboxPaymentAPIManager {
    private var COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1/front/payment/"
    /**
     * The first %s takes the webzine id and the second the order id, so ids "12" and "A7" give
     * "/commerceapi/v1/front/payment/12/order/A7/sandbox/pay/".
     */
    private var COMMERCE_PAY_SANDBOX_ORDER = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sandbox/pay/"

    private fun getPaymentSandboxURL(orderId: String?): String {
        // String.format writes a null orderId as the text "null" in the path, so a request is
        // still built and sent.
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(COMMERCE_PAY_SANDBOX_ORDER, Settings.getWebzineid(), orderId)
    }

    /**
     * Payment in sandbox mode
     */
    fun payOrderSandbox(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        // Stays empty, because the sandbox call sends no body fields.
        val paramsJSON = JSONObject()
        val url = getPaymentSandboxURL(orderId)
        // run() posts to mUrl, the runnable's own field, rather than to the local url.
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val json = AuthJWTRequests.post(
                    mUrl,
                    paramsJSON,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )

                // Starts empty and is filled in place by handleAPIResponse; the listener then gets
                // it whether the call succeeded or failed.
                val result = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(
                    json,
                    GBPaymentResponse::class.java,
                    false,
                    result
                )

                // All done !
                listener.onRequestResponse(result)
            }
        })
    }
}
