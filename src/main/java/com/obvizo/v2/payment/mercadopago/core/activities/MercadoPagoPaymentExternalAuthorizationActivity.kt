/*
 * Hosts a MercadoPago authorization page in a WebView and routes each navigation out of it. The
 * companion's startActivity passes the start URL and section id as extras, onCreate reads them,
 * and initUI installs a WebViewClient before loading that URL. A navigation to the redirection
 * callback is rewritten by refractCallbackUrl and handed to
 * MercadoPagoPaymentLoadingCallbackActivity, and this screen then finishes; hosts outside
 * urlDomains, as judged by isExternalUrl, open in the internal browser instead. isLoadingLiveData
 * is shared with the loading dialog and toggled by page start and finish, while a host lookup
 * failure of the page posts a failed response to MercadoPagoRepositoryData.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.vardhman.GBPaymentMercadoPagoModule.R.id
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData
import com.obvizo.vardhman.GBPaymentMercadoPagoModule.R
import kotlinx.android.synthetic.main.mercadopago_payment_authorization_layout.*
import java.util.Locale
import java.util.StringTokenizer

class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {

    /**
     * Start page read from EXTRA_URL in onCreate and loaded once at the end of initUI.
     */
    private var url: String? = null
    /**
     * Read from EXTRA_SECTIONID; others can read it but only this class sets it, and it is passed
     * on to the loading dialog and the internal browser.
     */
    var sectionId: String? = null
        private set

    /**
     * Created in initUI, so initUI must run before any page callback touches it.
     */
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment
    /**
     * True while the loading dialog is meant to be showing; the same instance is handed to the
     * dialog. The initial false is posted, so it reaches value on a later main-thread turn.
     */
    val isLoadingLiveData =
        MutableLiveData<Boolean>().apply { postValue(false) }

    companion object {
        val TAG = MercadoPagoPaymentExternalAuthorizationActivity::class.java.simpleName
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        /**
         * A host equal to one of these, or ending in "." plus one of them, counts as an in-flow
         * page; see isExternalUrl.
         */
        private val urlDomains: Array<String> = arrayOf<String>("mercadopago.com", "mercadolibre.com", "mercadolivre.com")
        /**
         * Matched as a substring anywhere in a requested URL, query included.
         */
        private val URL_LOGOUT = "/logout"

        fun startActivity(
            context: Context,
            url: String,
            sectionId: String?
        ) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_SECTIONID, sectionId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)
        setContentView(R.layout.mercadopago_payment_authorization_layout)
        initUI()
    }

    private fun initUI() {
        loadingFragment =
            CommerceCheckoutLoadingDialogFragment.newInstance(
                sectionId,
                Languages.getCommerceCheckoutPaymentLoading(),
                -1,
                isLoadingLiveData
            )
        // DOM storage, database and JavaScript are enabled for the hosted pages, while the client
        // below exposes no JavaScript interface names.
        view_payment_webview.settings.domStorageEnabled = true
        view_payment_webview.settings.databaseEnabled = true
        view_payment_webview.settings.javaScriptEnabled = true
        view_payment_webview.webChromeClient = CustomWebChromeClient()
        view_payment_webview.webViewClient = object : CustomWebViewClient() {
            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every page start hides the WebView so a half-loaded page is not shown;
                // onPageFinished makes it visible again.
                view_payment_webview.visibility = View.GONE
                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext,
                        refractCallbackUrl(url)
                    )
                    finish()
                } else if (!isLoadingLiveData.value!! && !loadingFragment.isAdded) {
                    isLoadingLiveData.postValue(true)
                    loadingFragment.show(supportFragmentManager, TAG)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // The callback check comes first, so a callback URL is never sent to the internal
                // browser even if its host is outside urlDomains.
                return if (Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(url!!))
                    finish()
                    true
                } else if(isExternalUrl(url!!)) {
                    IntentUtils.startInternalBrowser(
                        this@MercadoPagoPaymentExternalAuthorizationActivity,
                        url,
                        sectionId
                    )
                    // Returning true keeps the WebView from loading the external page itself.
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            // Same routing as the string overload, so whichever form the WebView calls gets the
            // same handling.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (request?.url != null) {
                    val url = request.url
                    if (CommerceAPIUtils.isRedirectionUrlCallback(url.toString())) {
                        MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(request.url!!.toString()))
                        finish()
                        return true
                    }
                }
                return if (!isExternalUrl(request?.url!!.toString())) {
                    super.shouldOverrideUrlLoading(view, request)
                } else {
                    IntentUtils.startInternalBrowser(
                        this@MercadoPagoPaymentExternalAuthorizationActivity,
                        request?.url.toString(),
                        sectionId
                    )
                    true
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Runs for each resource request, not only page loads, and off the main thread as
                // usual for this WebView callback. Session cookies are cleared, then the request
                // goes on unchanged to super.
                if (request?.url.toString().contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (url!!.contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Any exception from dismissing the dialog is logged rather than thrown, so the
                // flag reset and visibility steps below still run.
                try {
                    if (isLoadingLiveData.value != null) {
                        if (isLoadingLiveData.value!!) {
                            loadingFragment.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    GBLog.e(TAG, e.message, e )
                }
                isLoadingLiveData.postValue(false)
                // A callback URL keeps the WebView hidden, since onPageStarted or
                // shouldOverrideUrlLoading is already closing this screen for it.
                if ( url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    view_payment_webview.visibility = View.VISIBLE
                }
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only a host lookup failure of the page itself ends the flow. It publishes a failed
                // payment response for the caller to observe, then closes. Other errors, and those
                // of a sub-resource, leave the page as it is.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    MercadoPagoRepositoryData.setLiveMercadoPagoResponse(
                        MercadoPagoPaymentResponse().
                                    apply { errorMessage = Languages.getShopErrorPaymentFailed()}
                    )
                    finish()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Same rule as the older overload: only a main-frame host lookup failure publishes
                // the failed response and finishes.
                if (request?.isForMainFrame == true && error != null && error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    MercadoPagoRepositoryData.setLiveMercadoPagoResponse(
                        MercadoPagoPaymentResponse().
                                    apply { errorMessage = Languages.getShopErrorPaymentFailed()}
                    )
                    finish()
                }
            }
        }
        view_payment_webview.loadUrl(url)
    }

    fun isExternalUrl(url: String): Boolean {
        val host = Uri.parse(url).host?.toLowerCase(Locale.ROOT) ?: return true
        // Dropping the last label lets a country suffix such as ".ar" still match.
        // "mercadopago.com.evil.net" gives "mercadopago.com.evil", which matches nothing, and a
        // host with no dot gives "", which also matches nothing.
        val parentHost = host.substringBeforeLast('.', "")
        for (domain in urlDomains) {
            if (isHostInDomain(host, domain) || isHostInDomain(parentHost, domain)) {
                return false
            }
        }
        return true
    }

    private fun isHostInDomain(host: String, domain: String): Boolean {
        // Requires an exact match or a dot boundary, so "evilmercadopago.com" does not match
        // "mercadopago.com".
        return host == domain || host.endsWith(".$domain")
    }

    fun refractCallbackUrl(url: String): String {
            var indice = 0
            // StringTokenizer skips empty parts, so tokens counts only the non-empty pieces
            // between '?' characters.
            val tokenizer = StringTokenizer(url, "?")
            val tokens = tokenizer.countTokens()

            // At most one '?' separator: the URL is left unchanged
            if (tokens in 0..2) return url

            // Keep the first '?' and join every further part with '&'
            val refracted = StringBuilder("")
            while (tokenizer.hasMoreTokens()) {
                refracted.append(tokenizer.nextToken())
                if (indice == 0) {
                    refracted.append("?")
                } else if (indice != tokens - 1) {
                    refracted.append("&")
                }
                indice++
            }
            return refracted.toString()
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history first and only leaves the screen when there is
        // none.
        val webView = findViewById<WebView>(id.view_payment_webview)
        if (webView == null || !webView.canGoBack()) {
            super.onBackPressed()
        } else {
            webView.goBack()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown in super.
        view_payment_webview.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Each start raises the application counter that onStop lowers; global tracking is started
        // only if it is not already running.
        GBApplication.incrementCounter()

        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()

        // Global tracking stops only when the counter falls back to zero, while this activity's
        // external stats stop on every onStop.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Keeps this screen's navbar expanded.
     */
    override fun isNavbarCollapsed(): Boolean = false

}
