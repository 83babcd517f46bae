package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A short view of a similar product's variant, as listed under a product's details.
 */
public class GBVariantSimilar extends AbsCommerceBaseModel {

    public String productId;
    public String title;
    public double price;
    public String image;

    public GBVariantSimilar(JSONObject json) {
        super(json);
        productId = json.optString("product_id", "");
        title = json.optString("title", "");
        price = json.optDouble("price", 0);
        // The image is null when absent, unlike the other strings here, which default to "".
        image = json.optString("image", null);
    }
}
