/*
 * Keeps a payment card's brand, expiry month and year, and last4 value. Each is read from JSON
 * through Utils.retrieveStringValueFromJsonObject, with an empty string as the default, and
 * exposed read-only.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

public class GBCustomerCard {

    private String brand;
    private String expMonth;
    private String expYear;
    private String last4;

    /**
     * Values are fixed at construction because the class has no setters.
     */
    public GBCustomerCard(JSONObject json) {
        this.brand = Utils.retrieveStringValueFromJsonObject(json, "brand", "");
        this.expMonth = Utils.retrieveStringValueFromJsonObject(json, "exp_month", "");
        this.expYear = Utils.retrieveStringValueFromJsonObject(json, "exp_year", "");
        this.last4 = Utils.retrieveStringValueFromJsonObject(json, "last4", "");
    }

    public String getBrand() {
        return brand;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getLast4() {
        return last4;
    }

}
