/*
 * Tests the checkout view model against the test backend. It covers recovering a bag, creating and
 * deleting orders, and edits to coupons, shipping, addresses, terms and order fields. It also
 * covers the ready-to-pay reasons in the order they are reported, and the guest pay flow with
 * account creation. setUp loads the shop catalog and recovers bag r1, which each test then orders
 * through start(); tearDown logs out. edit() is the shared pattern: run one change, then wait
 * until the order LiveData holds a new object and loading has ended, so the assertions see the
 * backend's answer.
 */
package com.obvizo.v2.commerce.core.checkout.data;

import static com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.BannerMessageData;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.vardhman.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CommerceCheckoutViewModelTest {

    /**
     * Held as a controller rather than an activity, so the first test can drive pause, stop and
     * destroy itself.
     */
    private ActivityController<CommerceCheckoutActivity> screen;
    private CommerceCheckoutViewModel vm;
    /**
     * Banner LiveData of the checkout screen's banner view; banner() waits on it.
     */
    private MutableLiveData<BannerMessageData> banner;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        CatalogViewModel catalog = new CatalogViewModel(RuntimeEnvironment.getApplication());
        catalog.initialize("shop");
        catalog.reloadList(false);
        TestBackend.await(() -> catalog.getCommerceBaseInfos().getValue() != null);
        // Each test starts from bag r1; if the recovery fails here, the test stops before any
        // checkout.
        assertTrue(recover("r1").isSuccess());
    }

    @After
    public void tearDown() {
        // Tests log in during edits and the pay flow, and logging out keeps that user from
        // reaching the next test.
        GBApiUserManager.instance().logout();
    }

    private CommerceAPIResponse<?> recover(String id) {
        // The reference receives the callback's answer, and the wait ends once it is set, whether
        // it is a success or an error.
        AtomicReference<CommerceAPIResponse<?>> answer = new AtomicReference<>();
        CheckoutAPIManager.recoverOrder(id, answer::set);
        TestBackend.await(() -> answer.get() != null);
        return answer.get();
    }

    private CommerceAPIResponse<?> delete(String orderId) {
        AtomicReference<CommerceAPIResponse<?>> answer = new AtomicReference<>();
        CheckoutAPIManager.deleteOrder(orderId, answer::set);
        TestBackend.await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Each call builds a new checkout activity and view model; a second call on the same bag gives
     * a new order, as the first test checks.
     */
    private void start() {
        screen = Robolectric.buildActivity(CommerceCheckoutActivity.class, new Intent()
                .putExtra(CommerceCheckoutActivity.EXTRA_SECTION_ID, "shop")).setup();
        vm = screen.get().viewModel;
        banner = screen.get().<BannerMessageView>findViewById(R.id.checkout_banner).getBannerLiveData();
        banner.setValue(null); // the paused clock never hides an earlier test's message, which moves here
        TestBackend.await(() -> order() != null);
    }

    private GBOrder order() {
        return vm.getMOrderLiveData().getValue();
    }

    /**
     * Besides a new order object, it waits until the view model no longer reports loading before
     * returning the order.
     */
    private GBOrder edit(Runnable change) {
        GBOrder before = order();
        change.run();
        TestBackend.await(() -> order() != before && !vm.getMIsLoading().getValue());
        return order();
    }

    /**
     * Waits for any message at all, so an earlier message must be cleared or expected; start()
     * clears it.
     */
    private String banner() {
        TestBackend.await(() -> banner.getValue() != null);
        return banner.getValue().getText();
    }

    /**
     * A complete address in which only the first name varies, used to tell billing and shipping
     * apart.
     */
    private static GBCustomerAddress address(String name) throws Exception {
        return new GBCustomerAddress(new JSONObject("{first_name:" + name
                + ",last_name:Roy,street:'1 rue Haute',city:Paris,zipcode:'75001',country:FR}"));
    }

    @Test
    public void checkoutOrdersTheRecoveredBagRecreatesAStaleOrderAndDeletesItOnLeave() {
        // Recovering r1 in setUp stored bag b1 in the cache.
        assertEquals("b1", CommerceCacheManager.getInstance().loadCommerceBag().id);
        MutableLiveData<BannerMessageData> mainBanner = new MutableLiveData<>();
        // A LiveData is attached to the default banner id so that the error from recovering the
        // unknown bag r9 can be read.
        BannerMessageManager.getInstance().attachBannerView(BannerMessageManager.DEFAULT_BANNER_ID, mainBanner);
        assertFalse(recover("r9").isSuccess());
        assertEquals("Unknown bag", mainBanner.getValue().getText());

        start();
        GBOrder stale = order();
        assertEquals("b1", stale.bagId);
        // 2 × 19.9 + 49.0 = 88.8, compared within 0.001.
        assertEquals(2 * 19.9 + 49.0, stale.total, 0.001);
        // A second start() gives a new order id, and deleting the first order then fails with
        // error code 3404.
        start();
        assertNotEquals(stale.id, order().id);
        assertEquals(3404, delete(stale.id).getErrorResponse().errorCode);

        String id = order().id;
        // The bag is cleared before leaving. Destroying the screen removes the order, so its
        // delete also gets 3404, and the repository's bag is b1 again.
        CommerceRepository.getInstance().getBagRepository().setGBBag(null);
        screen.get().finish();
        screen.pause().stop().destroy();
        TestBackend.await(() -> order() == null);
        assertEquals(3404, delete(id).getErrorResponse().errorCode);
        assertEquals("b1", CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue().id);
    }

    @Test
    public void editsReachTheOrderAtTheBackend() throws Exception {
        start();
        double total = order().total;
        // The invalid code NOPE sets the invalid-promo message; WELCOME10 takes the total to 90%
        // of what it was, for example 88.8 to 79.92.
        vm.applyCoupon("NOPE");
        TestBackend.await(() -> vm.getMErrorMessageLiveData().getValue() != null);
        assertEquals(Languages.getShopErrorPromoCodeInvalid(), vm.getMErrorMessageLiveData().getValue());
        assertEquals(total * 0.9, edit(() -> vm.applyCoupon("WELCOME10")).total, 0.001);

        // express costs 9.9 for shipping; the unknown method teleport only puts an error in the
        // banner.
        assertEquals(9.9, edit(() -> vm.changeShippingMethodSelection("express")).shippingPrice, 0.001);
        assertEquals("express", vm.getMShippingMethodSelected().getValue());
        vm.changeShippingMethodSelection("teleport");
        assertEquals("Unknown shipping method", banner());

        GBCustomerAddress eva = address("Eva");
        // While the forms are the same, the billing address fills both. Once "differs" is set and
        // updateAddressFormDifferent has run, the shipping address can change on its own.
        edit(() -> vm.updateBillingAddress(eva));
        assertEquals("Eva", order().shippingAddress.firstName);
        assertEquals("Eva", order().billingAddress.firstName);
        vm.getMShippingFormDiffersFromBilling().setValue(true);
        edit(vm::updateAddressFormDifferent);
        GBCustomerAddress max = address("Max");
        edit(() -> vm.updateShippingAddress(max));
        assertEquals("Max", order().shippingAddress.firstName);
        assertEquals("Eva", order().billingAddress.firstName);
        assertTrue(edit(() -> vm.updateTermsOfService(true)).acceptTerms);

        // The fields are written on the held order object and sent in one updateOrder; the joined
        // string checks that all four came back.
        order().company = "Acme";
        order().vatNumber = "FR123";
        order().customerNote = "Ring twice";
        order().phone = "+33 600000000";
        GBOrder updated = edit(vm::updateOrder);
        assertEquals("Acme FR123 Ring twice +33 600000000",
                updated.company + " " + updated.vatNumber + " " + updated.customerNote + " " + updated.phone);

        // After login the order takes the user's e-mail. Billing follows shipping address a1 until
        // the different-billing toggle is on, and turning the toggle off sets billing back to a1.
        GBApiUserManager.instance().setLoggedIn(new JSONObject("{id:u1,email:'ana@example.com',customer:{id:c1}}"));
        assertEquals("ana@example.com", edit(vm::updateUserLoggedin).email);
        assertEquals("a1", edit(() -> vm.changeOrderAddress(true, "a1")).billingAddressId);
        vm.updateLoggedInUserDifferentBillingAddressToggleState(true);
        assertEquals("a2", edit(() -> vm.changeOrderAddress(false, "a2")).billingAddressId);
        assertEquals("a1", order().shippingAddressId);
        assertEquals("a1", edit(() -> vm.updateLoggedInUserDifferentBillingAddressToggleState(false)).billingAddressId);
    }

    @Test
    public void readinessGivesEachReasonUntilReadyToPay() throws Exception {
        start();
        assertEquals(INVALID_BILLING_ADDRESS, vm.getReadyToPayState());
        // An open editing form is reported ahead of the invalid billing address.
        vm.changeEditingFormState(true);
        assertEquals(NOT_READY_PROCESSING_PENDING, vm.getReadyToPayState());
        vm.changeEditingFormState(false);
        vm.getMShippingFormDiffersFromBilling().setValue(true);
        GBCustomerAddress eva = address("Eva");
        edit(() -> vm.updateBillingAddress(eva));
        assertEquals(INVALID_SHIPPING_ADDRESS, vm.getReadyToPayState());
        GBCustomerAddress max = address("Max");
        edit(() -> vm.updateShippingAddress(max));
        assertEquals(SIGNUP_FORM_NOT_VALID, vm.getReadyToPayState());

        vm.getSignupLiveData().getValue().email = "eva@example.com";
        MutableLiveData<GBCommerceBaseInfos> infos = CommerceRepository.getInstance().getCommerceInfos();
        GBCommerceBaseInfos shopInfos = infos.getValue();
        // Swaps in infos that make company mandatory, to raise MANDATORY_FORM_NOT_VALID, then puts
        // the shop's infos back.
        infos.setValue(new GBCommerceBaseInfos(new JSONObject("{guest_order_enabled:true,mandatory_fields:{company:true}}")));
        assertEquals(MANDATORY_FORM_NOT_VALID, vm.getReadyToPayState());
        infos.setValue(shopInfos);
        assertEquals(NO_PAYMENT_VALID, vm.getReadyToPayState());
        vm.changePaymentMethodSelection("sandbox");
        // Idling lets the method selection take effect before readiness is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NO_SHIPPING_METHOD, vm.getReadyToPayState());

        edit(() -> vm.changeShippingMethodSelection("standard"));
        // A 501-character note is rejected; an empty note passes.
        order().customerNote = "x".repeat(501);
        edit(vm::updateOrder);
        assertEquals(CUSTOMER_NOTE_NOT_VALID, vm.getReadyToPayState());
        order().customerNote = "";
        edit(vm::updateOrder);
        assertEquals(TOS_NOT_ACCEPTED, vm.getReadyToPayState());
        edit(() -> vm.updateTermsOfService(true));
        // With every form valid, the state stays NOT_READY_FROM_API until refreshFormAddresses
        // brings a new order.
        assertEquals(NOT_READY_FROM_API, vm.getReadyToPayState());
        edit(vm::refreshFormAddresses);
        assertEquals(READY_TO_PAY, vm.getReadyToPayState());
    }

    @Test
    public void payFlowRegistersTheGuestThenPays() throws Exception {
        start();
        // While loading, startPaymentFlow sets no reason and the state stays null; only once
        // loading ends does it report INVALID_BILLING_ADDRESS.
        vm.getMReadyToPayStateLive().setValue(null);
        vm.changeIsLoadingState(true);
        shadowOf(Looper.getMainLooper()).idle();
        vm.startPaymentFlow();
        vm.changeIsLoadingState(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vm.getMReadyToPayStateLive().getValue());
        vm.startPaymentFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(INVALID_BILLING_ADDRESS, vm.getMReadyToPayStateLive().getValue());

        CommerceCheckoutSignupData signup = vm.getSignupLiveData().getValue();
        signup.email = "ana@example.com";
        signup.password = "secret123";
        vm.setIsCreateAccountActive(true);
        vm.changePaymentMethodSelection("sandbox");
        edit(() -> vm.changeShippingMethodSelection("standard"));
        edit(() -> vm.updateTermsOfService(true));
        GBCustomerAddress eva = address("Eva");
        edit(() -> vm.updateBillingAddress(eva));
        assertEquals(READY_TO_PAY, vm.getReadyToPayState());
        // The first signup e-mail is refused with the generic -1000 error and nobody is logged in;
        // a unique e-mail built from nanoTime then signs up, logs in and pays.
        vm.startPaymentFlow();
        assertEquals(Languages.getShopErrorGeneric("-1000"), banner());
        assertFalse(GBApiUserManager.instance().isLoggedIn());

        signup.email = "eva" + System.nanoTime() + "@example.com";
        vm.startPaymentFlow();
        TestBackend.await(vm::isPaymentSuccessful);
        assertTrue(GBApiUserManager.instance().isLoggedIn());
        // The new customer takes the billing first name, and the order takes the signup e-mail.
        assertEquals("Eva", GBAppUser.instance().getCustomer().getFirstName());
        assertEquals(signup.email, order().email);
        assertEquals(order().id, vm.getMPaymentResponseLiveData().getValue().orderId);
    }
}
