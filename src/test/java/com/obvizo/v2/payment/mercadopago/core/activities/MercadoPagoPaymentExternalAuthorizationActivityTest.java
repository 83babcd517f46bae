/*
 * Tests the MercadoPago payment authorization screen. It loads the checkout page, hides the web
 * view behind a loading fragment until the page finishes, and takes part in the app's background
 * counter and stats tracking. It also routes URLs and web errors. A host-lookup error on the page
 * finishes the screen and posts a failed-payment message to the shared response LiveData. A
 * timeout on the page or an error on an image does not.
 */
package com.obvizo.v2.payment.mercadopago.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.activities.GBInternalBrowserActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData;
import com.obvizo.vardhman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

/** Job 14: the MercadoPago authorization screen and where it sends each URL. */
@RunWith(RobolectricTestRunner.class)
public class MercadoPagoPaymentExternalAuthorizationActivityTest {
    /**
     * The page is also the URL whose cookies are checked after the logout request.
     */
    private static final String PAGE = "https://www.mercadopago.com/checkout/v1/redirect?pref_id=o1";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MercadoPagoPaymentExternalAuthorizationActivity> controller;
    private MercadoPagoPaymentExternalAuthorizationActivity screen;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        // The screen is built from the intent produced by the companion starter, so its extras are
        // exactly the ones the starter sets.
        MercadoPagoPaymentExternalAuthorizationActivity.Companion.startActivity(app, PAGE, "shop");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Robolectric's setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MercadoPagoPaymentExternalAuthorizationActivity.class, intent).setup();
        screen = controller.get();
        web = screen.findViewById(R.id.view_payment_webview);
        client = shadowOf(web).getWebViewClient();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so fragment changes posted by the web client
        // are done before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThePageBehindALoadingDialogAndCountsItself() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, PAGE, null);
        idle();
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(screen.loadingFragment.isAdded());
        client.onPageFinished(web, PAGE);
        idle();
        assertFalse(screen.loadingFragment.isAdded());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Stopping the screen lowers the counter by one, and starting it again restores it.
        // Tracking is stopped first to show that start turns it back on.
        int started = GBApplication.getCounterStateForBackground();
        controller.pause().stop();
        assertEquals(started - 1, GBApplication.getCounterStateForBackground());
        StatsManager.getInstance().stopTracking();
        controller.start();
        assertEquals(started, GBApplication.getCounterStateForBackground());
        assertTrue(StatsManager.getInstance().ifStatManagerIsTracking);
        // With no web history, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A sub-resource of the page, not the page itself. */
    private static WebResourceRequest imageRequest() {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://img.example.org/logo.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void sendsEachUrlWhereItBelongs() {
        // This help URL is consumed and opened in the internal browser with the URL as an extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://help.example.org/faq"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(GBInternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://help.example.org/faq", browser.getStringExtra(GBInternalBrowserActivity.EXTRA_URL));
        // An auth URL is left to the web view, and the null check shows that no other activity was
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://auth.mercadolibre.com/login"));
        assertNull(shadowOf(app).getNextStartedActivity());

        CookieManager.getInstance().setCookie(PAGE, "session=1");
        // A logout request clears the cookies stored for the checkout page.
        client.shouldInterceptRequest(web, "https://www.mercadopago.com/logout");
        assertNull(CookieManager.getInstance().getCookie(PAGE));

        // When the web view has history, back goes back one step instead of finishing.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "slow", PAGE);
        assertFalse(screen.isFinishing());
        client.onReceivedError(web, imageRequest(), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "no host"; }
        });
        assertFalse(screen.isFinishing());

        // The shared response is reset so that the message read afterwards can only come from this
        // error.
        MercadoPagoRepositoryData.INSTANCE.getLiveMercadoPagoResponse().setValue(null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        // The finish and the failure message are posted, so the looper must run before asserting.
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Languages.getShopErrorPaymentFailed(),
                MercadoPagoRepositoryData.INSTANCE.getLiveMercadoPagoResponse().getValue().getErrorMessage());
    }
}
