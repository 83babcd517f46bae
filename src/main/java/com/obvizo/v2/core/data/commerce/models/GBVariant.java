package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One buyable combination of a product's options, with its price and stock (-1 = unlimited).
 */
public class GBVariant extends AbsCommerceBaseModel {

    public GBProduct product;
    public double price;
    public double compareAt;
    public int stock;
    /**
     * A LinkedHashMap keeps the option names in the order keys() returns them.
     */
    public Map<String, String> options = new LinkedHashMap<>();

    /**
     * A variant of a catalog page, whose product (with its own variants) is nested in it.
     */
    public GBVariant(JSONObject json) throws JSONException {
        // The other constructor runs first and leaves product null. A variant without a nested
        // "product" keeps it null.
        this(json, null);
        JSONObject productJson = json.optJSONObject("product");
        if (productJson != null) {
            // The nested product builds its own variants, linked to that product. They are
            // separate objects from this variant.
            product = new GBProduct(productJson);
        }
    }

    public GBVariant(JSONObject json, GBProduct product) {
        super(json);
        this.product = product;
        price = json.optDouble("price", 0);
        compareAt = json.optDouble("compare_at", 0);
        // An absent stock reads as 0, not as -1.
        stock = json.optInt("stock", 0);
        JSONObject optionsJson = json.optJSONObject("options");
        if (optionsJson != null) {
            Iterator<String> keys = optionsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                options.put(key, optionsJson.optString(key));
            }
        }
    }
}
