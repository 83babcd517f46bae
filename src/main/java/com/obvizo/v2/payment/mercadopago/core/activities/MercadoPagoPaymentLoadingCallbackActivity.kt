/*
 * Turns the URL that ends the MercadoPago authorization into the payment result. onCreate reads
 * orderId from the URL's query and passes both to MercadoPagoPaymentAPIManager.executePayment. It
 * wraps whatever comes back in a MercadoPagoPaymentResponse for MercadoPagoRepositoryData, where
 * the checkout observes it, and then closes. startActivity stores the URL under the extra that
 * onCreate requires.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoPaymentAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData
import com.obvizo.vardhman.GBPaymentMercadoPagoModule.R

/**
 * Shows a progress while the callback URL of the authorization is turned into the payment result,
 * publishes that result and closes.
 */
class MercadoPagoPaymentLoadingCallbackActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        fun startActivity(context: Context, url: String) {
            // FLAG_ACTIVITY_NEW_TASK: the caller passes a non-activity context.
            val intent = Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mercadopago_payment_loading_callback_layout)

        // The !! makes a launch without the URL extra throw here. An orderId missing from the
        // query stays null and is formatted into the endpoint path as the text null.
        val url = intent.getStringExtra(EXTRA_URL)!!
        val orderId = Uri.parse(url).getQueryParameter("orderId")
        MercadoPagoPaymentAPIManager.executePayment(orderId, url, object : CommerceAPIManagerListener<GBPaymentResponse> {
            override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBPaymentResponse>?) {
                // A null answer, or one that is not a success, gets the shop's payment-failed
                // text; only a success carries no message.
                MercadoPagoRepositoryData.setLiveMercadoPagoResponse(
                    MercadoPagoPaymentResponse(
                        paymentResponse = responseAPI,
                        errorMessage = if (responseAPI != null && responseAPI.isSuccess) null else Languages.getShopErrorPaymentFailed()
                    )
                )
                // The listener runs on a pool thread, so finish is sent to the UI thread.
                runOnUiThread { finish() }
            }
        })
    }
}
