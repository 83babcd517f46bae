/*
 * Works out what each option dropdown offers for a product and its selected variant. For every
 * value of every option, that value is put into a copy of the selected variant's options, and a
 * variant with exactly that combination is looked for. The value counts as available when such a
 * variant exists with a stock other than 0. DropdownOptionDisplay carries the result for one
 * option.
 */
package com.obvizo.v2.commerce.core.data.repository;

import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the option dropdowns of a product's details show for its selected variant.
 */
public class CatalogProductDetailsRepositoryData {

    /**
     * One display a product option, in the product's option order.
     */
    public static List<DropdownOptionDisplay> buildOptionDisplays(GBProduct product, GBVariant selectedVariant) {
        List<DropdownOptionDisplay> displays = new ArrayList<>();
        for (GBProduct.Option option : product.options) {
            List<String> available = new ArrayList<>();
            for (String value : option.values) {
                // A fresh copy per value, so the selected variant's own options are never changed.
                Map<String, String> wanted = new HashMap<>(selectedVariant.options);
                wanted.put(option.name, value);
                GBVariant variant = findVariant(product, wanted);
                // Any stock but 0 counts, negative included. For example, with size M and colour
                // red selected, blue is listed only if an M-blue variant exists with stock.
                if (variant != null && variant.stock != 0) {
                    available.add(value);
                }
            }
            // Every value stays in the display, with the available ones as a subset. The selected
            // value is null when the variant lacks this option.
            displays.add(new DropdownOptionDisplay(option.name, option.values, available, selectedVariant.options.get(option.name)));
        }
        return displays;
    }

    /**
     * The variant whose options are exactly the given ones, or null.
     */
    public static GBVariant findVariant(GBProduct product, Map<String, String> options) {
        for (GBVariant variant : product.variants) {
            // Map equality needs the same keys and values, so a variant with an extra option does
            // not match. The first match in list order wins.
            if (variant.options.equals(options)) {
                return variant;
            }
        }
        return null;
    }

    public static class DropdownOptionDisplay {
        private final String title;
        private final List<String> values;
        private final List<String> availableValues;
        private final String selectedValue;

        public DropdownOptionDisplay(String title, List<String> values, List<String> availableValues, String selectedValue) {
            this.title = title;
            this.values = values;
            this.availableValues = availableValues;
            this.selectedValue = selectedValue;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleToUppercase() {
            // Uses the device locale, so letter casing follows that locale's rules.
            return title.toUpperCase(Locale.getDefault());
        }

        public List<String> getValues() {
            return values;
        }

        public List<String> getAvailableValues() {
            return availableValues;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        public int getSelectedIndex() {
            // A selected value missing from the list, or null, gives index 0, the first entry.
            return Math.max(0, values.indexOf(selectedValue));
        }
    }
}
