package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * Base of the commerce models built from the backend's JSON: every one carries an id.
 */
public abstract class AbsCommerceBaseModel {

    public String id;

    public AbsCommerceBaseModel(JSONObject json) {
        // A missing id becomes the empty string, never null.
        id = json.optString("id", "");
    }
}
