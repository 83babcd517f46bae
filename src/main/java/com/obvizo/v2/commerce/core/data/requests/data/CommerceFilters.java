package com.obvizo.v2.commerce.core.data.requests.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The filters applied to a catalog list, sent as they are in the aggregate request: each key holds
 * the array of chosen values.
 */
public class CommerceFilters {

    private final JSONObject mFilters;

    public CommerceFilters() {
        this(new JSONObject());
    }

    public CommerceFilters(JSONObject filters) {
        // The given object is stored, not copied, so edits through getJSONObject() change these
        // filters.
        mFilters = filters;
    }

    public JSONObject getJSONObject() {
        return mFilters;
    }

    /**
     * The number of chosen values over all filters.
     */
    public int getFiltersCount() {
        int count = 0;
        Iterator<String> keys = mFilters.keys();
        while (keys.hasNext()) {
            JSONArray values = mFilters.optJSONArray(keys.next());
            // A value that is not an array counts as one. Example:
            // {"color":["red","blue"],"size":"M"} gives 3.
            count += values != null ? values.length() : 1;
        }
        return count;
    }
}
