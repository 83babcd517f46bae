/*
 * A singleton that records audience events as debug log lines under the GBStats tag. Each line
 * carries the event name, its parameters and the current UTM parameters. startTracking and
 * stopTracking set the public tracking flag and log a session event with the device id.
 * getDeviceUdid creates that id once and keeps it in private preferences.
 */
package com.obvizo.v2.core.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import java.util.UUID;

/**
 * Audience statistics. This build has no stats service: each event is written to the log
 * (tag "GBStats").
 */
public class StatsManager {

    private static final String TAG = "GBStats";
    private static final String PREFERENCES = "gb_stats";
    private static final String KEY_DEVICE_UDID = "device_udid";
    private static StatsManager sInstance;

    public enum ContentType {COLLECTION, PRODUCT}

    /**
     * The enum name is logged as it stands, e.g. "payment_method=PAYPAL".
     */
    public enum PaymentMethod {CREDIT_CARD, OFFLINE, SANDBOX, PAYPAL, MERCADOPAGO, GOOGLE_PAY}

    public enum CheckoutPath {REGULAR, ONE_CLICK}

    /** True while a stats session runs (between startTracking and stopTracking). */
    public boolean ifStatManagerIsTracking = false;

    /**
     * Being synchronized keeps two threads from each creating an instance.
     */
    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    /** A random id made on first use and kept in the preferences. */
    public static synchronized String getDeviceUdid() {
        // The method is synchronized, so two first calls cannot store two different ids. apply
        // writes to disk later, but later reads of these preferences see the value at once.
        SharedPreferences preferences = GBApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String udid = preferences.getString(KEY_DEVICE_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_UDID, udid).apply();
        }
        return udid;
    }

    public void startTracking() {
        ifStatManagerIsTracking = true;
        log("session_start", "udid=" + getDeviceUdid());
    }

    public void stopTracking() {
        ifStatManagerIsTracking = false;
        log("session_end", "udid=" + getDeviceUdid());
    }

    public void startTrackingExternStats(Activity activity) {
        // Only the activity's simple class name is logged, e.g. "screen=LauncherActivity".
        log("screen_start", "screen=" + activity.getClass().getSimpleName());
    }

    public void stopTrackingExternStats(Activity activity) {
        log("screen_stop", "screen=" + activity.getClass().getSimpleName());
    }

    public void trackViewItemList(String listName) {
        log("view_item_list", "item_list_name=" + listName);
    }

    public void trackSelectContent(String contentType, String itemId) {
        log("select_content", "content_type=" + contentType + " item_id=" + itemId);
    }

    public void trackViewItem(String itemId) {
        log("view_item", "item_id=" + itemId);
    }

    public void trackAddPaymentInfo() {
        // With empty parameters, the line holds two spaces between the event and the UTM map.
        log("add_payment_info", "");
    }

    public void trackBeginCheckout(PaymentMethod paymentMethod, CheckoutPath checkoutPath) {
        log("begin_checkout", "payment_method=" + paymentMethod + " checkout_path=" + checkoutPath);
    }

    private void log(String event, String params) {
        // The map is written with its toString in insertion order, e.g. "begin_checkout
        // payment_method=PAYPAL checkout_path=REGULAR {utm_source=app, utm_medium=android}".
        GBLog.d(TAG, event + " " + params + " " + UTMParamsManager.getInstance().getUTMParams());
    }
}
