/*
 * Wraps one payment source read from JSON: its id, its status, and a card that is built only when
 * a card key is present.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

public class GBCustomerSource {
    private String id;
    private String status;
    private GBCustomerCard card;

    public GBCustomerSource(JSONObject json) {
        // Without a card key, card stays null and isSourceValid returns false.
        if (json.has("card")) {
            this.card = new GBCustomerCard(json.optJSONObject("card"));
        }

        this.id = Utils.retrieveStringValueFromJsonObject(json, "id", "");
        this.status = Utils.retrieveStringValueFromJsonObject(json, "status", "");
    }

    public GBCustomerCard getCard() {
        return card;
    }

    public String getId() {
        return id;
    }

    public boolean isSourceValid() {
        // Valid only when the status equals chargeable, ignoring case, and a card was parsed.
        return (status != null && status.equalsIgnoreCase("chargeable") && getCard() != null);
    }
}
