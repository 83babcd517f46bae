/*
 * Copies an order's JSON into public fields, parsing nested addresses and the offered shipping
 * methods, and answers whether a shipping method is offered, chosen, and among those offered.
 * Absent strings become "", except id, which becomes null. Absent amounts become 0 and absent
 * flags become false.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.users.data.GBCustomerAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A checkout order as the commerce API returns it.
 */
public class GBOrder {

    public String id;
    public String bagId;
    public String status;
    public String promoCode;
    public String phone;
    public String company;
    public String vatNumber;
    public String customerNote;
    public String email;
    public String shippingAddressId;
    public String billingAddressId;
    public GBCustomerAddress shippingAddress;
    public GBCustomerAddress billingAddress;
    public String shippingMethod;
    public List<ShippingMethod> shippingMethods = new ArrayList<>();
    public double subtotal;
    public double discount;
    public double shippingPrice;
    public double total;
    public boolean readyToPay;
    public boolean acceptTerms;
    public boolean toUpdateOnServer;

    public GBOrder(JSONObject json) {
        // id alone falls back to null rather than "".
        id = json.optString("id", null);
        bagId = json.optString("bag_id", "");
        status = json.optString("status", "");
        promoCode = json.optString("promo_code", "");
        phone = json.optString("phone", "");
        company = json.optString("company", "");
        vatNumber = json.optString("vat_number", "");
        customerNote = json.optString("customer_note", "");
        email = json.optString("email", "");
        shippingAddressId = json.optString("shipping_address_id", "");
        billingAddressId = json.optString("billing_address_id", "");
        final JSONObject shippingJson = json.optJSONObject("shipping_address");
        // The address is null when its object is absent, even if shipping_address_id is set.
        shippingAddress = shippingJson != null ? new GBCustomerAddress(shippingJson) : null;
        final JSONObject billingJson = json.optJSONObject("billing_address");
        // The billing address follows the same rule as the shipping one.
        billingAddress = billingJson != null ? new GBCustomerAddress(billingJson) : null;
        shippingMethod = json.optString("shipping_method", "");
        final JSONArray methodsJson = json.optJSONArray("shipping_methods");
        if (methodsJson != null) {
            for (int i = 0; i < methodsJson.length(); i++) {
                final JSONObject methodJson = methodsJson.optJSONObject(i);
                // Entries that are not objects are left out of the list.
                if (methodJson != null) {
                    shippingMethods.add(new ShippingMethod(methodJson));
                }
            }
        }
        subtotal = json.optDouble("subtotal", 0);
        discount = json.optDouble("discount", 0);
        shippingPrice = json.optDouble("shipping_price", 0);
        total = json.optDouble("total", 0);
        readyToPay = json.optBoolean("ready_to_pay", false);
        acceptTerms = json.optBoolean("accept_terms", false);
        // Every freshly parsed order starts with this flag false.
        toUpdateOnServer = false;
    }

    public boolean hasShippingMethods() {
        // True once at least one shipping method was parsed.
        return !shippingMethods.isEmpty();
    }

    public boolean hasShippingMethodSelected() {
        // Checks only the chosen id string through Utils.isStringValid, not whether that id is
        // among shippingMethods; isSelectedShippingMethodValid does that.
        return Utils.isStringValid(shippingMethod);
    }

    public boolean isSelectedShippingMethodValid() {
        // A linear search by id: with "express" chosen and methods standard and express, it
        // returns true. method.id is never null, as it falls back to "".
        for (ShippingMethod method : shippingMethods) {
            if (method.id.equals(shippingMethod)) {
                return true;
            }
        }
        return false;
    }

    public static class ShippingMethod {
        public String id;
        public String name;
        public double price;

        public ShippingMethod(JSONObject json) {
            // A method with absent fields gets id "", name "" and price 0.
            id = json.optString("id", "");
            name = json.optString("name", "");
            price = json.optDouble("price", 0);
        }
    }
}
