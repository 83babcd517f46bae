/*
 * Builds the JSON body of a catalog page request on the caller's thread, then runs the POST on the
 * shared thread pool. CommerceAPIResponse parses the answer as a CatalogPage. On success, the
 * page's shop infos, when present, are posted to CommerceRepository before the caller's listener
 * runs. On failure the error goes to the banner manager first.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.UTMParamsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a collection through the aggregate call. The shop infos of the answer are
 * published in CommerceRepository; errors go to the banner. The listener is called from the worker.
 */
public class CatalogAPIManager {

    private static final String TAG = CatalogAPIManager.class.getSimpleName();

    public static void loadCatalogPage(String collectionId, int page, int perPage, CommerceFilters filters, final CommerceAPIManagerListener<CatalogPage> listener) {
        final JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("collection_id", collectionId);
            paramsJSON.put("page", page);
            paramsJSON.put("per_page", perPage);
            // filters is dereferenced directly, so it must not be null.
            paramsJSON.put("filters", filters.getJSONObject());
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with the fields put so
            // far.
            GBLog.e(TAG, e.getMessage(), e);
        }

        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, CommerceAPIUtils.getAggregatorUrl()) {
            @Override
            public void run() {
                final HttpResultAuth resultAuth = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                final CommerceAPIResponse<CatalogPage> responseAPI = new CommerceAPIResponse<>();
                // Fills responseAPI in place, with CatalogPage as the type of its data.
                CommerceAPIResponse.handleAPIResponse(resultAuth, CatalogPage.class, false, responseAPI);

                if (responseAPI.isSuccess()) {
                    GBCommerceBaseInfos infos = responseAPI.getDataResponse().infos;
                    // A page without infos leaves the infos published earlier in place.
                    if (infos != null) {
                        CommerceRepository.getInstance().getCommerceInfos().postValue(infos);
                    }
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(responseAPI.getErrorResponse());
                }
                // Called for success and failure alike, after the repository and banner are
                // updated.
                listener.onRequestResponse(responseAPI);
            }
        });
    }

    /**
     * One answer of the aggregate call.
     */
    public static class CatalogPage {
        public final GBCommerceBaseInfos infos;
        public final List<GBVariant> variants = new ArrayList<>();
        /**
         * Whether the server has a page after this one. CatalogListRepository keeps it to allow
         * loadMore.
         */
        public final boolean hasMore;

        /**
         * Missing keys are tolerated: no infos gives null, no variants gives an empty list, and no
         * has_more gives false. A variants entry that is not an object throws JSONException.
         */
        public CatalogPage(JSONObject json) throws JSONException {
            JSONObject infosJson = json.optJSONObject("infos");
            infos = infosJson != null ? new GBCommerceBaseInfos(infosJson) : null;
            JSONArray variantsJson = json.optJSONArray("variants");
            // The null check sits in the loop condition, so a missing array runs the loop zero
            // times.
            for (int i = 0; variantsJson != null && i < variantsJson.length(); i++) {
                variants.add(new GBVariant(variantsJson.getJSONObject(i)));
            }
            hasMore = json.optBoolean("has_more");
        }
    }
}
