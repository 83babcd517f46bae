/*
 * Lists the payment services the shop offers by mapping each entry's name onto the PaymentType
 * enum. Names the enum does not know are kept as UNKNOWN entries, so the list has one element per
 * object entry, in order and with repeats.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment services the shop offers, from {"services":[{"name":"stripe"},...]}.
 */
public class GBPaymentServicesInfo {

    public List<PaymentType> services = new ArrayList<>();

    public GBPaymentServicesInfo(JSONObject json) {
        final JSONArray servicesJson = json.optJSONArray("services");
        if (servicesJson != null) {
            for (int i = 0; i < servicesJson.length(); i++) {
                final JSONObject serviceJson = servicesJson.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (serviceJson != null) {
                    // optString without a fallback gives "" for a missing name, which becomes
                    // UNKNOWN.
                    services.add(PaymentType.getTypeByName(serviceJson.optString("name")));
                }
            }
        }
    }

    public enum PaymentType {
        STRIPE("stripe"),
        OFFLINE("offline"),
        SANDBOX("sandbox"),
        MERCADOPAGO("mercadopago"),
        PAYPAL("paypal"),
        CB_ONECLICK("cb_oneclick"),
        ONECLICK("oneclick"),
        GPAY("gpay"),
        UNKNOWN("unknown");

        /**
         * This is the lower-case name matched against the JSON's "name" values.
         */
        public final String serviceName;

        PaymentType(String serviceName) {
            this.serviceName = serviceName;
        }

        public static PaymentType getTypeByName(String name) {
            for (PaymentType type : values()) {
                // Case is ignored, so "PayPal" gives PAYPAL. A null name matches nothing and gives
                // UNKNOWN.
                if (type.serviceName.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
