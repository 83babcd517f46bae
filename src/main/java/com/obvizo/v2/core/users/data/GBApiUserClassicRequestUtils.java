/*
 * Helpers shared by the user API managers: common request fields, the URL scheme, the test for a
 * usable answer, the error text, and moving the listener call to the main thread. A manager's
 * runnable checks isSuccess, otherwise takes getErrorMessage, and passes the resulting text or
 * null to notifyListener.
 */
package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared pieces of the user API calls.
 */
public class GBApiUserClassicRequestUtils {

    /**
     * Returns a new mutable map on each call, so a caller may add its own fields.
     */
    public static Map<String, String> getUserApiCommonParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("webzine_id", Settings.getWebzineid());
        params.put("device_udid", StatsManager.getDeviceUdid());
        params.put("platform", "android");
        params.put("app_version", getAppVersion());
        return params;
    }

    /**
     * Falls back to an empty string both when the package lookup fails and when the package has no
     * versionName.
     */
    private static String getAppVersion() {
        try {
            final Context context = GBApplication.getAppContext();
            final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    static String getUserApiUrl(String path) {
        // Example: webzine id W and path "/apple/login/" give the base URL followed by
        // "/userapi/v1/W/apple/login/". No separator is added, so path must start with a slash.
        return Settings.getUserApiBaseUrl() + "/userapi/v1/" + Settings.getWebzineid() + path;
    }

    static boolean isSuccess(HttpResultAuth result) {
        // A 2xx answer whose body is null still counts as a failure.
        return result != null && result.getStatusCode() >= 200 && result.getStatusCode() < 300 && result.getBody() != null;
    }

    /**
     * The "message" of an error body, else a text with the status code; never null.
     */
    static String getErrorMessage(HttpResultAuth result) {
        // A null result gives -1 here. Its getBody call below then throws inside the try, so the
        // text ends as "Request failed (-1)". A non-JSON body or an empty "message" also reaches
        // the fallback, e.g. "Request failed (404)".
        final int statusCode = result != null ? result.getStatusCode() : -1;
        try {
            final String message = new JSONObject(result.getBody()).optString("message", "");
            if (!message.isEmpty()) {
                return message;
            }
        } catch (Exception e) {
            // no JSON error body
        }
        return "Request failed (" + statusCode + ")";
    }

    /**
     * Tells the listener on the main thread: success when error is null.
     */
    static void notifyListener(final GBApiUserManager.GBApiUserListener listener, final String error) {
        // A new main-looper Handler is made per call. The listener is dereferenced on the main
        // thread, so it must not be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onRequestSuccess();
                } else {
                    listener.onRequestFailed(error);
                }
            }
        });
    }
}
