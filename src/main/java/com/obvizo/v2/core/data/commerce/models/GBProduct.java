/*
 * Builds a product from JSON. The base class reads the id; the title and flags follow, then the
 * image URLs, options, variants and similar products in array order. Each variant is handed this
 * product as its parent, so its product field points back here. Unlike most models here, an entry
 * getJSONObject cannot return makes the whole constructor throw JSONException rather than be
 * skipped.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product with its options (name and values), its variants and its similar products.
 */
public class GBProduct extends AbsCommerceBaseModel {

    public String title;
    public boolean highlight;
    public boolean show_similar_products;
    public List<String> images = new ArrayList<>();
    public List<Option> options = new ArrayList<>();
    public List<GBVariant> variants = new ArrayList<>();
    public List<GBVariantSimilar> similar_products = new ArrayList<>();

    public GBProduct(JSONObject json) throws JSONException {
        super(json);
        title = json.optString("title", "");
        highlight = json.optBoolean("highlight");
        show_similar_products = json.optBoolean("show_similar_products");

        JSONArray imagesJson = json.optJSONArray("images");
        // The null check sits in the loop condition, so an absent array leaves the list empty.
        for (int i = 0; imagesJson != null && i < imagesJson.length(); i++) {
            images.add(imagesJson.getString(i));
        }
        JSONArray optionsJson = json.optJSONArray("options");
        for (int i = 0; optionsJson != null && i < optionsJson.length(); i++) {
            options.add(new Option(optionsJson.getJSONObject(i)));
        }
        JSONArray variantsJson = json.optJSONArray("variants");
        for (int i = 0; variantsJson != null && i < variantsJson.length(); i++) {
            // this is handed out while the constructor is still running: when each variant is
            // built, similar_products is still empty.
            variants.add(new GBVariant(variantsJson.getJSONObject(i), this));
        }
        JSONArray similarJson = json.optJSONArray("similar_products");
        for (int i = 0; similarJson != null && i < similarJson.length(); i++) {
            // Each similar entry is parsed on its own and is not linked to this product.
            similar_products.add(new GBVariantSimilar(similarJson.getJSONObject(i)));
        }
    }

    /**
     * The first image at the given format and size, or null when the product has no image.
     */
    public String getMainThumbnail(String format, CommonConstants.ImageSize size) {
        if (images.isEmpty()) {
            return null;
        }
        return images.get(0) + "?format=" + format + "&size=" + size.name().toLowerCase();
    }

    public static class Option {
        public String name;
        public List<String> values = new ArrayList<>();

        public Option(JSONObject json) throws JSONException {
            // An absent name becomes "", and absent values leave the list empty.
            name = json.optString("name", "");
            JSONArray valuesJson = json.optJSONArray("values");
            for (int i = 0; valuesJson != null && i < valuesJson.length(); i++) {
                values.add(valuesJson.getString(i));
            }
        }
    }
}
