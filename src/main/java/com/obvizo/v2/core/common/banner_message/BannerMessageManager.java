package com.obvizo.v2.core.common.banner_message;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes messages to banners by id. Each banner id has one live data (the attached view's, or one
 * made on demand that keeps the last message until a view attaches).
 */
public class BannerMessageManager {

    /**
     * Key of the banner used when no id is given.
     */
    public static final String DEFAULT_BANNER_ID = "";
    /**
     * Code passed to Languages when there is no error object at all.
     */
    private static final String GENERIC_ERROR_CODE = "-1000";

    private static BannerMessageManager sInstance;

    /**
     * Guarded by this object's lock. One entry per id ever used; an attaching view replaces its
     * entry.
     */
    private final Map<String, MutableLiveData<BannerMessageData>> mBanners = new HashMap<>();

    public enum InfoBannerType {
        ERROR,
        INFO,
        SUCCESS
    }

    public static class BannerMessageData {

        private final String mText;
        private final InfoBannerType mType;

        public BannerMessageData(String text, InfoBannerType type) {
            mText = text;
            mType = type;
        }

        public String getText() {
            return mText;
        }

        public InfoBannerType getType() {
            return mType;
        }
    }

    /**
     * synchronized so threads racing on first use still share one instance.
     */
    public static synchronized BannerMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new BannerMessageManager();
        }
        return sInstance;
    }

    /**
     * The view's live data becomes the banner's; a message still held for this id moves to it.
     */
    public synchronized void attachBannerView(String bannerId, MutableLiveData<BannerMessageData> liveData) {
        // put replaces the old live data. A message held by the on-demand live data is handed to
        // the view's own.
        MutableLiveData<BannerMessageData> previous = mBanners.put(bannerId, liveData);
        // The same live data attaching again is not re-posted. A null value means nothing is
        // waiting.
        if (previous != null && previous != liveData && previous.getValue() != null) {
            post(liveData, previous.getValue());
        }
    }

    /**
     * Shares the lock with attachBannerView, so a message and an attaching view never race on the
     * map.
     */
    public synchronized void displayMessage(String bannerId, BannerMessageData data) {
        MutableLiveData<BannerMessageData> liveData = mBanners.get(bannerId);
        // No view yet: a new live data keeps the message until attachBannerView moves it.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            mBanners.put(bannerId, liveData);
        }
        post(liveData, data);
    }

    /**
     * Shows an API error: its message, else the generic text for its code (or for no code).
     */
    public void onAPIResponse(String bannerId, CommerceAPIResponse.ErrorResponse error) {
        String text;
        // An empty message, such as the "" default from the response parsing, counts as none.
        if (error != null && error.message != null && !error.message.isEmpty()) {
            text = error.message;
        } else {
            // With an error, its numeric code becomes the key as text, for example 404 gives
            // "404".
            text = Languages.getShopErrorGeneric(error != null ? String.valueOf(error.errorCode) : GENERIC_ERROR_CODE);
        }
        displayMessage(bannerId, new BannerMessageData(text, InfoBannerType.ERROR));
    }

    public void onAPIResponse(CommerceAPIResponse.ErrorResponse error) {
        onAPIResponse(DEFAULT_BANNER_ID, error);
    }

    private static void post(MutableLiveData<BannerMessageData> liveData, BannerMessageData data) {
        // setValue works only on the main thread. postValue delivers later, and of several posts
        // before delivery only the last is kept.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(data);
        } else {
            liveData.postValue(data);
        }
    }
}
