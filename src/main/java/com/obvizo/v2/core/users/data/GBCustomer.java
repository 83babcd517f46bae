/*
 * Holds the signed-in user's shop customer data, rebuilt wholesale from JSON by
 * refreshCustomerFromJson. Nested address and card data are parsed into GBCustomerAddress and
 * GBCustomerStripeData objects.
 */
package com.obvizo.v2.core.users.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop customer of the signed-in user: names, phone, saved addresses and saved cards.
 */
public class GBCustomer {

    private String id;
    private String firstName;
    private String lastName;
    private String phone;
    /**
     * These lists are never null: they start empty and parseAddresses always returns a list. The
     * getters hand out these live lists.
     */
    private List<GBCustomerAddress> shippingAddresses = new ArrayList<>();
    private List<GBCustomerAddress> billingAddresses = new ArrayList<>();
    private GBCustomerStripeData stripeData;

    public void refreshCustomerFromJson(JSONObject json) {
        // A missing id becomes null, while missing names and phone become empty strings.
        id = json.optString("id", null);
        firstName = json.optString("first_name", "");
        lastName = json.optString("last_name", "");
        phone = json.optString("phone", "");
        shippingAddresses = parseAddresses(json.optJSONArray("shipping_address"));
        billingAddresses = parseAddresses(json.optJSONArray("billing_address"));
        final JSONObject stripeJson = json.optJSONObject("stripe_data");
        // Without a stripe_data object the card data is dropped to null, so callers of
        // getStripeData must check for null.
        stripeData = stripeJson != null ? new GBCustomerStripeData(stripeJson) : null;
    }

    private static List<GBCustomerAddress> parseAddresses(JSONArray array) {
        final List<GBCustomerAddress> addresses = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped: [{...}, 5, {...}] yields two
                // addresses.
                final JSONObject addressJson = array.optJSONObject(i);
                if (addressJson != null) {
                    addresses.add(new GBCustomerAddress(addressJson));
                }
            }
        }
        return addresses;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }

    public List<GBCustomerAddress> getShippingAddresses() {
        return shippingAddresses;
    }

    public List<GBCustomerAddress> getBillingAddresses() {
        return billingAddresses;
    }
}
