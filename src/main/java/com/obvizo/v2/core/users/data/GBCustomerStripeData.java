/*
 * Parses a customer's saved card sources and default-source id from JSON, and resolves that id to
 * one of the parsed sources.
 */
package com.obvizo.v2.core.users.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's saved card sources and which one is the default.
 */
public class GBCustomerStripeData {

    private List<GBCustomerSource> sources = new ArrayList<>();
    private String defaultSourceId;

    /**
     * json must not be null. A missing "sources" array leaves the list empty, and non-object
     * entries are skipped.
     */
    public GBCustomerStripeData(JSONObject json) {
        final JSONArray sourcesJson = json.optJSONArray("sources");
        if (sourcesJson != null) {
            for (int i = 0; i < sourcesJson.length(); i++) {
                final JSONObject sourceJson = sourcesJson.optJSONObject(i);
                if (sourceJson != null) {
                    sources.add(new GBCustomerSource(sourceJson));
                }
            }
        }
        defaultSourceId = json.optString("default_source", null);
    }

    public List<GBCustomerSource> getSources() {
        return sources;
    }

    public void setSources(List<GBCustomerSource> sources) {
        this.sources = sources;
    }

    public GBCustomerSource getDefaultCustomerSource() {
        // Returns the first source whose id equals the default id, e.g. default "b" over sources
        // a, b gives b. Returns null when the id is missing, sources was set to null, or no id
        // matches.
        if (defaultSourceId != null && sources != null) {
            for (GBCustomerSource source : sources) {
                if (defaultSourceId.equals(source.getId())) {
                    return source;
                }
            }
        }
        return null;
    }

    public void setDefaultSource(String id) {
        // Only the id changes and it is not checked against the sources, so
        // getDefaultCustomerSource may return null afterwards.
        defaultSourceId = id;
    }
}
