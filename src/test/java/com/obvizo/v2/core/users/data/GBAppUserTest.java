/*
 * Checks the shared app user singleton in two shapes: a shop customer loaded from the test
 * backend's stub data, with addresses and stored card sources, and a plain user built from a short
 * JSON. It also checks an address's JSON and Parcel round trip. Because the user is process-wide
 * state, each test logs out afterwards. The customer test starts the backend, marks the user
 * logged in and waits for the cards request before it reads any customer data.
 */
package com.obvizo.v2.core.users.data;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.obvizo.v2.TestBackend;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class GBAppUserTest {

    /**
     * This is the same singleton in every test, which is why the logout after each test matters.
     */
    private final GBAppUser user = GBAppUser.instance();

    @After
    public void signOut() {
        // Runs after every test so the next one begins signed out.
        GBApiUserManager.instance().logout();
    }

    @Test
    public void backendUserGivesCustomerAddressesAndDefaultCard() throws Exception {
        TestBackend.start();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop.json")))).getJSONArray("users").getJSONObject(0);
        // The stub's stripe data is removed, so the card sources checked later must come from the
        // cards request.
        json.getJSONObject("customer").remove("stripe_data");
        GBApiUserManager.instance().setLoggedIn(json);
        // null means no answer yet, "ok" means success, and any other value is the failure text.
        String[] answer = {null};
        GBApiCommerceUserManager.instance().getCardsList(RuntimeEnvironment.getApplication(), new GBApiUserManager.GBApiUserListener() {
            public void onRequestSuccess() {
                answer[0] = "ok";
            }

            public void onRequestFailed(String error) {
                answer[0] = error;
            }
        }, false);
        // Blocks until the listener has written a result; only success passes.
        TestBackend.await(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        assertTrue(user.isValidCustomer());
        assertEquals("Ana Lima", user.getDisplayName());
        assertEquals("ana@example.com", user.getLogin());

        // a3 is marked as shipping, and a4 has no is_shipping flag, so it is treated as billing.
        user.addAddress(new JSONObject("{\"id\":\"a3\",\"is_shipping\":true,\"city\":\"Paris\"}"));
        user.addAddress(new JSONObject("{\"id\":\"a4\",\"city\":\"Nice\"}"));
        // The boolean picks the list. Removing a1 with true leaves only the added Paris entry
        // among shipping addresses, while removing a3 with false leaves its shipping entry in
        // place.
        user.removeAddress("a1", true);
        user.removeAddress("a3", false);
        GBCustomer customer = user.getCustomer();
        assertEquals(1, customer.getShippingAddresses().size());
        assertEquals("Paris", customer.getShippingAddresses().get(0).city);
        // a4 is appended after one billing address that was already there.
        assertEquals("a4", customer.getBillingAddresses().get(1).getId());

        GBCustomerStripeData stripe = customer.getStripeData();
        assertEquals("4242", stripe.getDefaultCustomerSource().getCard().getLast4());
        assertTrue(stripe.getSources().get(0).isSourceValid());
        assertFalse(stripe.getSources().get(1).isSourceValid());
        // A chargeable status alone is not enough for a valid source.
        assertFalse(new GBCustomerSource(new JSONObject("{\"status\":\"chargeable\"}")).isSourceValid());
        stripe.setDefaultSource("src_2");
        assertEquals("4444", stripe.getDefaultCustomerSource().getCard().getLast4());
        // An unknown id leaves no default source at all, rather than keeping src_2.
        stripe.setDefaultSource("src_9");
        assertNull(stripe.getDefaultCustomerSource());
    }

    @Test
    public void classicUserGivesDisplayNameAndLogin() throws Exception {
        // With userId, login and display_name the user is valid but not a shop customer.
        user.refreshUserFromJson(new JSONObject("{\"userId\":\"42\",\"login\":\"ana\",\"display_name\":\"Ana\"}"));
        assertTrue(user.isValid());
        assertFalse(user.isValidCustomer());
        assertEquals("Ana", user.getDisplayName());
        assertEquals("ana", user.getLogin());
    }

    @Test
    public void addressThroughJsonAndParcel() throws Exception {
        GBCustomerAddress address = new GBCustomerAddress(new JSONObject("{\"id\":\"a9\",\"is_shipping\":false,\"first_name\":\"Ana\","
                + "\"last_name\":\"Lima\",\"street\":\"1 rue\",\"city\":\"Lyon\",\"zipcode\":\"69001\",\"country\":\"FR\","
                + "\"state\":\"ARA\",\"extra\":\"2F\",\"company\":\"Obv\",\"vat_number\":\"FR1\",\"email\":\"a@b.c\",\"localized_address\":\"L\"}"));
        JSONObject json = address.getJSONObject();
        // first_name and last_name are joined into a single name field.
        assertEquals("Ana Lima", json.getString("name"));
        assertEquals("FR1", json.getString("vat_number"));
        Parcel parcel = Parcel.obtain();
        address.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; otherwise the creator would read from
        // the end of the written data.
        parcel.setDataPosition(0);
        GBCustomerAddress copy = GBCustomerAddress.CREATOR.createFromParcel(parcel);
        // Comparing the serialized JSON checks every field and their order after the round trip.
        assertEquals(json.toString(), copy.getJSONObject().toString());
        assertEquals("a9", copy.getId());
        assertEquals("L", copy.getLocalizedAddress());
        // A blank VAT number is left out of the JSON entirely.
        copy.vatNumber = " ";
        assertFalse(copy.getJSONObject().has("vat_number"));
    }
}
