/*
 * Keeps one LiveData that says whether a default network is up. The first instance() call
 * registers a default-network callback whose onAvailable and onLost feed setOnline, and setOnline
 * posts only real changes. The value starts true, so observers see true until a loss is reported.
 */
package com.obvizo.v2.core.common.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;

/**
 * Follows the default network: mHasNetworkConnectionLiveData turns false when it is lost and true
 * when one is available again (true until told otherwise).
 */
public class GBNetworkManager {

    private static GBNetworkManager sInstance;

    public final MutableLiveData<Boolean> mHasNetworkConnectionLiveData = new MutableLiveData<>(true);
    /**
     * Holds the last value posted; setOnline compares against it so that repeated callbacks post
     * nothing.
     */
    private boolean mIsOnline = true;

    private GBNetworkManager() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GBApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                setOnline(true);
            }

            @Override
            public void onLost(Network network) {
                setOnline(false);
            }
        });
    }

    public static synchronized GBNetworkManager instance() {
        if (sInstance == null) {
            sInstance = new GBNetworkManager();
        }
        return sInstance;
    }

    private synchronized void setOnline(boolean isOnline) {
        if (mIsOnline != isOnline) {
            mIsOnline = isOnline;
            // postValue works from the callback's thread and delivers the value to observers on
            // the main thread.
            mHasNetworkConnectionLiveData.postValue(isOnline);
        }
    }
}
