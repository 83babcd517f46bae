/*
 * Sends credit-card payment and payment-status requests for an order to the commerce API and
 * reports each parsed GBPaymentResponse to a listener. payOrderCreditCard builds its POST body on
 * the calling thread from the payment method, the logged user and a return URL, then queues the
 * request on the shared thread pool. getPaymentStatus queues a GET with no body. Both methods
 * build webzine-scoped addresses from the same prefix and parse replies through
 * CommerceAPIResponse.handleAPIResponse. A successful payment that sent a stored card id also
 * records an add-payment-info stats event.
 */
package com.obvizo.v2.payment.stripe.core.data

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object StripePaymentAPIManager {
    /**
     * Log tag used only when building the payment body throws.
     */
    private val TAG = StripePaymentAPIManager::class.java.simpleName

    private var COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1/front/payment/"
    /**
     * Placeholders take the webzine id, then the order id; the status path below shares the same
     * prefix and order.
     */
    private var COMMERCE_PAY_CREDITCARD_ORDER = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/pay/"
    private var COMMERCE_GET_PAYMENT_STATUS = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/getPaymentStatus/"

    private fun getPaymentCreditCardURL(orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(COMMERCE_PAY_CREDITCARD_ORDER, Settings.getWebzineid(), orderId)
    }

    /**
     * Payment with credit card
     */
    fun payOrderCreditCard(
        sectionId: String?,
        orderId: String?,
        paymentMethod: CommerceCheckoutPaymentMethod,
        isOneClickPay: Boolean,
        listener: CommerceAPIManagerListener<GBPaymentResponse>
    ) {
        // Filled completely before the runnable is queued, so the worker thread only reads it.
        val paramsJSON = JSONObject()
        val url = getPaymentCreditCardURL(orderId)
        val appUser = GBAppUser.instance()
        val userId = appUser.userId
        // Becomes true only when a stored card source id is sent; run() reads it after the reply
        // to decide on stats tracking.
        var addCard = false
        // Any exception from the puts is logged and swallowed, and the request is still sent with
        // whichever fields were added before the failure.
        try {
            // Check if is one click payment
            if (isOneClickPay) {
                // One-click pay forces this label and ignores the payment method's own label.
                paramsJSON.put("payment_label", "CB_ONECLICK")
            } else {
                val paymentLabel = paymentMethod.paymentLabel

                // When the method's label fails Utils.isStringValid, payment_label is left out of
                // the body entirely.
                if (Utils.isStringValid(paymentLabel)) {
                    paramsJSON.put("payment_label", paymentLabel)
                }
            }

            // Check if we have a user logged
            if (Utils.isStringValid(userId)) {
                // With no valid user id, the body carries no user_id key.
                paramsJSON.put("user_id", userId)
            }

            // Save source ?
            paramsJSON.put(
                "save_source",
                if (paymentMethod.saveCreditCard) 1 else 0
            )

            // Is saved credit card ?
            if (paymentMethod.getSourceId() != null) {
                // A non-null source id means paying with a stored card; the id is read again from
                // the method rather than reused.
                paramsJSON.put("source_id", paymentMethod.getSourceId())
                addCard = true
            }

            // A null orderId or sectionId turns into the text "null" here, as in
            // "?orderId=null&sectionId=null".
            paramsJSON.put(
                "return_url",
                CommerceAPIUtils.getCommercePaymentBaseUrl() +
                        "?orderId=" + orderId +
                        "&sectionId=" + sectionId
            )
        } catch (e: Exception) {
            // Only logs; control falls through to queueing the request.
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val json = AuthJWTRequests.post(
                    mUrl,
                    paramsJSON,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )

                val result = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(
                    json,
                    GBPaymentResponse::class.java,
                    false,
                    result
                )

                // All done !
                // stats request
                if (result.isSuccess && addCard) {
                    // Runs only when the parsed result reports success and a source id was sent.
                    // For example, a new card with save_source 1 and no source id never triggers
                    // it.
                    StatsManager.getInstance().trackAddPaymentInfo()
                }

                // Called for both success and failure, so the listener must check
                // result.isSuccess.
                listener.onRequestResponse(result)
            }
        })
    }

    private fun getPaymentStatusURL(orderId: String?): String {
        // A null orderId becomes the text "null" in the path, as in the payment URL.
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(COMMERCE_GET_PAYMENT_STATUS, Settings.getWebzineid(), orderId)
    }

    /**
     * Get payment status
     */
    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = getPaymentStatusURL(orderId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // GET with a null body argument, using the same timeout and retry values as the
                // payment post.
                val json = AuthJWTRequests.get(
                    mUrl,
                    null,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )

                // Parsed exactly like the payment reply, so listeners of both calls handle the
                // same response type.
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
