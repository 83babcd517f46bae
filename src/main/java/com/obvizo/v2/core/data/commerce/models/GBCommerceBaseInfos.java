/*
 * Reads shop-wide order rules from JSON: whether guests may order, the currency, and which of four
 * order fields are mandatory.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * Shop-wide settings sent with each catalog page: guest orders, currency and the order fields that
 * must be filled.
 */
public class GBCommerceBaseInfos {

    public boolean guest_order_enabled;
    public String currency;
    public boolean phone_mandatory;
    public boolean company_mandatory;
    public boolean vat_number_mandatory;
    public boolean customer_note_mandatory;

    public GBCommerceBaseInfos(JSONObject json) {
        guest_order_enabled = json.optBoolean("guest_order_enabled");
        // An absent currency becomes "".
        currency = json.optString("currency", "");
        JSONObject mandatory = json.optJSONObject("mandatory_fields");
        // Without a mandatory_fields object, all four flags keep Java's default of false, so no
        // field is required.
        if (mandatory != null) {
            phone_mandatory = mandatory.optBoolean("phone");
            company_mandatory = mandatory.optBoolean("company");
            vat_number_mandatory = mandatory.optBoolean("vat_number");
            customer_note_mandatory = mandatory.optBoolean("customer_note");
        }
    }
}
