/*
 * Sends the customer requests of the user API (loading saved cards, creating an account) on the
 * shared thread pool and reports each outcome through a listener. Each method builds its URL with
 * GBApiUserClassicRequestUtils.getUserApiUrl on the caller's thread. A queued runnable then makes
 * the request and turns a 2xx answer into a change of GBAppUser or GBApiUserManager state. It
 * always ends with notifyListener, passing null on success or an error text.
 */
package com.obvizo.v2.core.users.data;

import android.content.Context;

import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.stats.UTMParamsManager;

import org.json.JSONObject;

/**
 * Customer calls of the user API (saved cards, account creation). Listeners are called on the main thread.
 */
public class GBApiCommerceUserManager {

    private static final String TAG = "GBApiCommerceUserManager";
    private static GBApiCommerceUserManager mInstance;

    public static synchronized GBApiCommerceUserManager instance() {
        if (mInstance == null) {
            mInstance = new GBApiCommerceUserManager();
        }
        return mInstance;
    }

    /**
     * Reloads the signed-in customer's saved cards into GBAppUser. With retryOnError the call is
     * attempted twice on a network error.
     */
    public void getCardsList(Context context, final GBApiUserManager.GBApiUserListener listener, boolean retryOnError) {
        // The user id is read now, when the call is made, not when the task runs. The request
        // therefore targets whoever is signed in at call time.
        final String url = GBApiUserClassicRequestUtils.getUserApiUrl("/customer/" + GBAppUser.instance().getUserId() + "/cards/");
        final int retries = retryOnError ? 2 : 1;
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
            @Override
            public void run() {
                final HttpResultAuth result = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1, retries);
                String error = null;
                if (GBApiUserClassicRequestUtils.isSuccess(result)) {
                    try {
                        // getJSONObject throws when the answer has no "stripe_data" object. That
                        // lands in the catch and reports "Invalid cards answer" rather than
                        // clearing the saved cards.
                        final JSONObject stripeData = new JSONObject(result.getBody()).getJSONObject("stripe_data");
                        // Only stripe_data is replaced. The rest of the stored customer (names,
                        // phone, addresses) comes from the current user JSON, or is empty when
                        // there is none, and refreshCustomerFromJson keeps it. For example, a
                        // stored customer with first_name "Ann" plus an answer listing two sources
                        // ends as Ann with those two sources.
                        final JSONObject customerJson = new JSONObject(GBAppUser.instance().getJsonString()).optJSONObject("customer");
                        final JSONObject newCustomerJson = customerJson != null ? customerJson : new JSONObject();
                        newCustomerJson.put("stripe_data", stripeData);
                        GBAppUser.instance().refreshCustomerFromJson(newCustomerJson);
                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                        error = "Invalid cards answer";
                    }
                } else {
                    error = GBApiUserClassicRequestUtils.getErrorMessage(result);
                }
                GBApiUserClassicRequestUtils.notifyListener(listener, error);
            }
        });
    }

    /**
     * Creates the customer account from params (email, password, names, addresses, phone) and
     * signs the new user in.
     */
    public void doInternCreate(Context context, final JSONObject params, final GBApiUserManager.GBApiUserListener listener) {
        final String url = GBApiUserClassicRequestUtils.getUserApiUrl("/customer/create/");
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
            @Override
            public void run() {
                final HttpResultAuth result = AuthJWTRequests.post(mUrl, params, UTMParamsManager.getInstance().getUTMParams(), -1);
                String error = null;
                if (GBApiUserClassicRequestUtils.isSuccess(result)) {
                    try {
                        // Unlike the Apple sign-in, no needsUpdate flag is posted here, so the
                        // listener is the only signal of success.
                        GBApiUserManager.instance().setLoggedIn(new JSONObject(result.getBody()));
                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                        error = "Invalid account answer";
                    }
                } else {
                    error = GBApiUserClassicRequestUtils.getErrorMessage(result);
                }
                GBApiUserClassicRequestUtils.notifyListener(listener, error);
            }
        });
    }
}
