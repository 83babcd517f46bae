/*
 * Runs the Apple sign-in exchange of the user API off the main thread and reports the outcome
 * through a listener. The single instance hands a runnable to the shared GBThreadPoolExecutor. The
 * runnable posts the sign-in parameters, passes a 2xx answer to GBApiUserManager.setLoggedIn, and
 * ends by calling GBApiUserClassicRequestUtils.notifyListener with null on success or with an
 * error text.
 */
package com.obvizo.v2.core.users.data;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.stats.UTMParamsManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Classic (non-shop) login calls of the user API. Listeners are called on the main thread.
 */
public class GBApiClassicUserManager {

    private static final String TAG = "GBApiClassicUserManager";
    /**
     * Created lazily by instance(). The synchronized accessor keeps two threads from each building
     * an instance.
     */
    private static GBApiClassicUserManager mInstance;

    public static synchronized GBApiClassicUserManager instance() {
        if (mInstance == null) {
            mInstance = new GBApiClassicUserManager();
        }
        return mInstance;
    }

    /**
     * Exchanges the sign-in state (in params) for the user; on success the user is signed in and
     * needsUpdate turns true.
     */
    public void doAppleLoginWithState(Context context, Map<String, String> params, final GBApiUserManager.GBApiUserListener listener, final MutableLiveData<Boolean> needsUpdate) {
        // The map's entries become top-level string fields of the request body. The body is built
        // on the caller's thread before the task is queued.
        final JSONObject body = new JSONObject(params);
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, GBApiUserClassicRequestUtils.getUserApiUrl("/apple/login/")) {
            @Override
            public void run() {
                final HttpResultAuth result = AuthJWTRequests.post(mUrl, body, UTMParamsManager.getInstance().getUTMParams(), -1);
                String error = null;
                if (GBApiUserClassicRequestUtils.isSuccess(result)) {
                    try {
                        GBApiUserManager.instance().setLoggedIn(new JSONObject(result.getBody()));
                        // postValue, unlike setValue, may be called from this pool thread. It runs
                        // only after setLoggedIn has returned, so a malformed answer never turns
                        // needsUpdate true.
                        needsUpdate.postValue(true);
                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                        error = "Invalid login answer";
                    }
                } else {
                    error = GBApiUserClassicRequestUtils.getErrorMessage(result);
                }
                GBApiUserClassicRequestUtils.notifyListener(listener, error);
            }
        });
    }
}
