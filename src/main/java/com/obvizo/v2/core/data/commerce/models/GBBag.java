/*
 * Turns the backend's bag JSON into variant and quantity pairs, and folds those pairs into a
 * variant-to-quantity object for an order. toJSON returns the object the bag was built from, not
 * one rebuilt from items, so later changes to items never show in it.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's bag: variants and quantities. Keeps the JSON it was built from for the cache.
 */
public class GBBag {

    private static final String TAG = "GBBag";

    public String id;
    public List<BagItem> items = new ArrayList<>();
    private final JSONObject json;

    public GBBag(JSONObject json) {
        this.json = json;
        // Unlike the strings of most models here, an absent id becomes null, not "".
        this.id = json.optString("id", null);
        final JSONArray itemsJson = json.optJSONArray("items");
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                // Entries of items that are not objects are skipped.
                final JSONObject itemJson = itemsJson.optJSONObject(i);
                if (itemJson != null) {
                    // An absent variant_id gives "" and an absent quantity gives 0.
                    items.add(new BagItem(itemJson.optString("variant_id"), itemJson.optInt("quantity")));
                }
            }
        }
    }

    public JSONObject toJSON() {
        return json;
    }

    /**
     * variant id -> quantity, as the order's real_quantities.
     */
    public JSONObject getJsonOrderItems() {
        final JSONObject quantities = new JSONObject();
        try {
            for (BagItem item : items) {
                // Repeated variants are summed: items v1×2 and v1×3 give {"v1":5}, as optInt reads
                // 0 before the first put.
                quantities.put(item.variantId, quantities.optInt(item.variantId) + item.quantity);
            }
        } catch (Exception e) {
            // The error is only logged, and the quantities gathered so far are still returned.
            GBLog.e(TAG, e.getMessage(), e);
        }
        return quantities;
    }

    public static class BagItem {
        public String variantId;
        public int quantity;

        public BagItem(String variantId, int quantity) {
            this.variantId = variantId;
            this.quantity = quantity;
        }
    }
}
