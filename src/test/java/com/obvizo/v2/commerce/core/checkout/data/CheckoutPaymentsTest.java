/*
 * Drives each payment type of the checkout from start to finish under Robolectric. setUp starts
 * the test backend, logs out, clears the GooglePayStandIn token and loads the shop catalog.
 * checkout() recovers a bag and opens the checkout activity, and ready() completes the order until
 * it carries readyToPay. pay() and paid() call executePayment and read the answer from the view
 * model's payment-response LiveData; paid() clears that LiveData first so a stale answer cannot
 * end the wait. Tests check statuses, the banner text and GBStats log lines, and the MERCADOPAGO
 * test follows the result through the authorization and loading-callback activities.
 */
package com.obvizo.v2.commerce.core.checkout.data;

import static com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus.PENDING;
import static com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager;
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.payment.googlepay.stub.GooglePayStandIn;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentLoadingCallbackActivity;
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData;
import com.obvizo.vardhman.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 10 and 11: each payment type from the checkout view model to the backend and back. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutPaymentsTest {
    /**
     * Activity opened by checkout(); banner() reads its views, so a test must call checkout()
     * before banner().
     */
    private CommerceCheckoutActivity screen;
    /**
     * View model of that activity; order(), pay() and every LiveData read go through it, so it
     * stays null until checkout() runs.
     */
    private CommerceCheckoutViewModel vm;

    @Before
    public void setUp() throws Exception {
        // Started first; the catalog reload and the wait at the end of setUp depend on it.
        TestBackend.start();
        // Each test starts as a guest; checkout(..., true) logs customer u1 in again where a test
        // needs it.
        GBApiUserManager.instance().logout();
        // Cleared so that GPAY fails until a test sets a token, as googlePayPaysOnlyWithAToken
        // expects.
        GooglePayStandIn.setTestToken(null);
        CatalogViewModel catalog = new CatalogViewModel(RuntimeEnvironment.getApplication());
        catalog.initialize("shop");
        catalog.reloadList(false);
        // Waits until the repository holds the commerce infos, so the checkout opens with them
        // already loaded.
        TestBackend.await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
    }

    /** Opens the checkout on a recovered bag; as customer u1 (saved cards loaded) or as a guest. */
    private void checkout(String recoverId, boolean customer) throws Exception {
        if (customer) {
            // Logged in before the activity is built, so the view model starts with a logged-in
            // user.
            GBApiUserManager.instance().setLoggedIn(new JSONObject("{id:u1,customer:{id:c1}}"));
        }
        AtomicBoolean recovered = new AtomicBoolean();
        // The flag is set whatever the response is, so the wait ends on any answer, whether it
        // succeeds or fails.
        CheckoutAPIManager.recoverOrder(recoverId, response -> recovered.set(true));
        TestBackend.await(recovered::get);
        // Built only after the recovery has answered; setup() takes the activity through create,
        // start and resume.
        screen = Robolectric.buildActivity(CommerceCheckoutActivity.class,
                new Intent().putExtra(CommerceCheckoutActivity.EXTRA_SECTION_ID, "shop")).setup().get();
        vm = screen.getViewModel();
        // The order arrives asynchronously after the screen starts, and every later helper reads
        // it.
        TestBackend.await(() -> order() != null);
        vm.setCommerceCheckoutPaymentMethod(new CommerceCheckoutPaymentMethod());
        if (customer) {
            // The wait expects two saved sources, the src_1 and src_2 that the card tests pick.
            vm.loadPaymentCards();
            TestBackend.await(() -> vm.getMStripeData().getValue() != null
                    && vm.getMStripeData().getValue().getSources().size() == 2);
        }
    }

    /** Completes the order at the backend: addresses (ids or guest form with e-mail), terms, shipping. */
    private void ready() throws Exception {
        // A logged-in user selects saved address a1; a guest instead needs accepted terms, an
        // e-mail in the signup data and a billing address.
        if (GBApiUserManager.instance().isLoggedIn()) {
            // step() waits for a new order object, so each change has come back before the next
            // one starts.
            step(() -> vm.changeOrderAddress(true, "a1"));
        } else {
            step(() -> vm.updateTermsOfService(true));
            // A plain field write, so there is no order change to wait for.
            vm.getSignupLiveData().getValue().email = "lea@example.com";
            GBCustomerAddress address = new GBCustomerAddress(new JSONObject(
                    "{first_name:Lea,last_name:Roux,street:'1 rue Haute',city:Lyon,zipcode:'69001',country:FR}"));
            step(() -> vm.updateBillingAddress(address));
        }
        // Shipping is chosen last on both paths; the assert then checks the flag on the order now
        // held.
        step(() -> vm.changeShippingMethodSelection("standard"));
        assertTrue(order().readyToPay);
    }

    /**
     * Runs one view-model change and waits for the order LiveData to hold a different object. It
     * compares references, so a call that yields no new order never satisfies the wait.
     */
    private void step(Runnable call) {
        GBOrder before = order();
        call.run();
        TestBackend.await(() -> order() != before);
    }

    private GBOrder order() {
        return vm.getMOrderLiveData().getValue();
    }

    private void pay(PaymentType type) {
        vm.executePayment(type);
        // Drains the main looper so posted UI work, such as a banner update, runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears the response first so the wait can only end on this payment's answer, then checks
     * that the answer belongs to the current order.
     */
    private GBPaymentResponse paid(PaymentType type) {
        vm.getMPaymentResponseLiveData().setValue(null);
        pay(type);
        TestBackend.await(() -> vm.getMPaymentResponseLiveData().getValue() != null);
        assertEquals(order().id, vm.getMPaymentResponseLiveData().getValue().orderId);
        return vm.getMPaymentResponseLiveData().getValue();
    }

    /**
     * Reads the text straight from the banner view, so it returns whatever message was shown last.
     */
    private String banner() {
        return ((TextView) screen.findViewById(R.id.checkout_banner)).getText().toString();
    }

    /**
     * True when any GBStats log line contains the text, for example payment_method=OFFLINE; lines
     * from earlier payments in the same test count too.
     */
    private boolean logged(String flow) {
        return ShadowLog.getLogsForTag("GBStats").stream().anyMatch(l -> l.msg.contains(flow));
    }

    @Test
    public void guestPaysWithSandboxOfflineAndPaypal() throws Exception {
        // Guest on bag r1. The sandbox method succeeds; then OFFLINE and PAYPAL leave the order
        // pending, and PAYPAL succeeds only once it is executed with a payer id.
        checkout("r1", false);
        ready();
        vm.changePaymentMethodSelection("sandbox");
        vm.getMPaymentResponseLiveData().setValue(null);
        // Goes through the selected sandbox method with startPaymentFlow rather than
        // executePayment.
        vm.startPaymentFlow();
        TestBackend.await(() -> vm.getMPaymentResponseLiveData().getValue() != null);
        assertEquals(SUCCESS, vm.getMPaymentResponseLiveData().getValue().status);

        // The order is reloaded and readied again before the next payment type.
        step(vm::loadCheckoutOrder);
        ready();
        assertEquals(PENDING, paid(PaymentType.OFFLINE).status);
        assertTrue(logged("payment_method=OFFLINE"));
        GBPaymentResponse created = paid(PaymentType.PAYPAL);
        assertEquals(PENDING, created.status);
        // The approval URL ends with the created payment id, and that same id is passed back below
        // to execute the payment.
        assertTrue(created.approvalUrl.endsWith(created.paymentId));
        AtomicReference<CommerceAPIResponse<GBPaymentResponse>> executed = new AtomicReference<>();
        GBPaymentPaypalModuleManager.getInstance().getBridgeImplementation()
                .executePaypalPayment(order().id, "PAYER-1", created.paymentId, executed::set);
        TestBackend.await(() -> executed.get() != null);
        assertEquals(SUCCESS, executed.get().getDataResponse().status);
    }

    @Test
    public void googlePayPaysOnlyWithAToken() throws Exception {
        checkout("r1", false);
        ready();
        // Without a token, GPAY shows the generic failed-payment banner and paying is no longer
        // marked as loading.
        pay(PaymentType.GPAY);
        assertEquals(Languages.getShopErrorPaymentFailed(), banner());
        assertFalse(vm.isPayingLoading());
        // With the token set, the same order pays and the stats line names GOOGLE_PAY.
        GooglePayStandIn.setTestToken("tok_visa");
        assertEquals(SUCCESS, paid(PaymentType.GPAY).status);
        assertTrue(logged("payment_method=GOOGLE_PAY"));
    }

    @Test
    public void customerPaysWithSavedCardAndOneClick() throws Exception {
        // Customer u1 on bag r2, with the two saved cards loaded.
        checkout("r2", true);
        // Picking src_2 and then src_1 checks that the last choice is the one held in the payment
        // method.
        vm.changePaymentCard("src_2");
        vm.changePaymentCard("src_1");
        assertEquals("src_1", vm.getMPaymentMethodLiveData().getValue().getSourceId());
        ready();
        assertEquals(SUCCESS, paid(PaymentType.STRIPE).status);
        assertTrue(logged("payment_method=CREDIT_CARD checkout_path=REGULAR"));
        AtomicReference<CommerceAPIResponse<?>> status = new AtomicReference<>();
        // The status is read again through the module bridge for the same order; it reports
        // success and the payment type stripe.
        GBPaymentStripeModuleManager.getInstance().getBridgeImplementation().getPaymentStatus(order().id, status::set);
        TestBackend.await(() -> status.get() != null);
        GBPaymentResponse answer = (GBPaymentResponse) status.get().getDataResponse();
        assertEquals(SUCCESS, answer.status);
        assertEquals("stripe", answer.paymentType);

        // Reloaded and readied for the second path; CB_ONECLICK logs the same CREDIT_CARD method,
        // with ONE_CLICK instead of REGULAR.
        step(vm::loadCheckoutOrder);
        ready();
        assertEquals(SUCCESS, paid(PaymentType.CB_ONECLICK).status);
        assertTrue(logged("payment_method=CREDIT_CARD checkout_path=ONE_CLICK"));
    }

    @Test
    public void errorAnswersKeepOrStopPaying() throws Exception {
        checkout("r2", true);
        // With the UNKNOWN type, paying is not left marked as loading.
        pay(PaymentType.UNKNOWN);
        assertFalse(vm.isPayingLoading());
        // Id before the sandbox call on an unready order; the wait ends once the order has been
        // replaced by one with a new id.
        String notReady = order().id;
        pay(PaymentType.SANDBOX);
        TestBackend.await(() -> !order().id.equals(notReady));
        assertEquals("The order is not ready to be paid", banner());
        // After this answer paying stays marked as loading, unlike the UNKNOWN and card-refused
        // cases.
        assertTrue(vm.isPayingLoading());

        // The settings JSON is changed in place so the payment request fails; the finally puts the
        // base URL back so the later steps reach the backend again.
        JSONObject settings = Settings.getJson();
        String base = settings.getString("commerce_api_base_url");
        settings.put("commerce_api_base_url", "http://127.0.0.1:9");
        try {
            pay(PaymentType.SANDBOX);
            // The wait ends once the failed request has turned loading off.
            TestBackend.await(() -> !vm.isPayingLoading());
        } finally {
            settings.put("commerce_api_base_url", base);
        }
        assertEquals(Languages.getShopErrorPaymentFailed(), banner());

        // Card src_2 with saving turned on is refused with "card refused". The stripe data is
        // cleared first so that its reload ends the wait, and the save flag is turned off
        // afterwards.
        vm.changePaymentCard("src_2");
        vm.updateSaveCreditCard(true);
        ready();
        vm.getMStripeData().setValue(null);
        pay(PaymentType.STRIPE);
        TestBackend.await(() -> vm.getMStripeData().getValue() != null);
        assertEquals("card refused", banner());
        assertFalse(vm.isPayingLoading());
        assertFalse(vm.getMPaymentMethodLiveData().getValue().saveCreditCard);
    }

    @Test
    public void mercadoPagoResultComesBackThroughItsScreens() throws Exception {
        // Guest MERCADOPAGO payment: the view model starts the external authorization activity
        // with the redirect page for this order.
        checkout("r1", false);
        ready();
        pay(PaymentType.MERCADOPAGO);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent queued; getNextStartedActivity then takes it off the queue.
        TestBackend.await(() -> app.peekNextStartedActivity() != null);
        Intent authorization = app.getNextStartedActivity();
        String page = "https://www.mercadopago.com/checkout/v1/redirect?pref_id=" + order().id;
        assertEquals(page, authorization.getStringExtra("EXTRA_URL"));
        Activity auth = Robolectric.buildActivity(MercadoPagoPaymentExternalAuthorizationActivity.class, authorization)
                .setup().get();
        WebView web = auth.findViewById(R.id.view_payment_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // The callback is built from the payment base URL. The test appends "?status=pending", and
        // the loading screen is expected to get "&status=pending".
        String callback = CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + order().id + "&sectionId=shop";
        shadowOf(web).getWebViewClient().onPageStarted(web, callback + "?status=pending", null);
        // Reaching the callback closes the authorization screen, but the payment becomes pending
        // only after the loading screen has handled the status.
        assertTrue(auth.isFinishing());
        assertFalse(vm.isPaymentPending());
        Intent loading = app.getNextStartedActivity();
        assertEquals(callback + "&status=pending", loading.getStringExtra("EXTRA_URL"));
        assertEquals(PENDING, callbackScreen(loading));
        assertTrue(vm.isPaymentPending());

        // The approved callback is started through the companion helper; once it succeeds, the
        // pending state is off again.
        MercadoPagoPaymentLoadingCallbackActivity.Companion.startActivity(RuntimeEnvironment.getApplication(), callback + "&status=approved");
        assertEquals(SUCCESS, callbackScreen(app.getNextStartedActivity()));
        assertFalse(vm.isPaymentPending());
    }

    /**
     * Runs one loading-callback activity for the intent and returns the status it published. The
     * shared response LiveData is cleared first so the result comes from this run, and the wait
     * ends when the activity finishes itself.
     */
    private GBPaymentResponse.PaymentStatus callbackScreen(Intent intent) {
        MercadoPagoRepositoryData.INSTANCE.getLiveMercadoPagoResponse().setValue(null);
        Activity loading = Robolectric.buildActivity(MercadoPagoPaymentLoadingCallbackActivity.class, intent).setup().get();
        TestBackend.await(loading::isFinishing);
        return MercadoPagoRepositoryData.INSTANCE.getLiveMercadoPagoResponse().getValue()
                .getPaymentResponse().getDataResponse().status;
    }
}
