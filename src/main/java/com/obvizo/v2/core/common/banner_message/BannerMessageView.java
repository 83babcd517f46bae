/*
 * Displays banner messages pushed into its own live data, which BannerMessageManager can adopt as
 * the target of a banner id. While attached to a window it observes that live data; each message
 * sets the text and a colour by type, brings the bar to the front and schedules a hide after four
 * seconds that clears the live data to null, which hides the bar. attachNavbar keeps the bar
 * offset below the navbar.
 */
package com.obvizo.v2.core.common.banner_message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.banner_message.BannerMessageManager.BannerMessageData;
import com.obvizo.v2.core.common.navbar.GBNavbar;
import com.obvizo.v2.core.common.views.GBTextView;

/**
 * A coloured bar showing the current message of its live data for a few seconds; hidden when there
 * is none.
 */
public class BannerMessageView extends GBTextView {

    private static final long DISPLAY_DURATION_MS = 4000;

    /**
     * Owned by the view and handed out through getBannerLiveData; setting it to null is how the
     * bar hides.
     */
    private final MutableLiveData<BannerMessageData> mBannerLiveData = new MutableLiveData<>();
    private GBNavbar mNavbar;

    private final Observer<BannerMessageData> mObserver = new Observer<BannerMessageData>() {
        @Override
        public void onChanged(BannerMessageData data) {
            show(data);
        }
    };

    /**
     * Hides by clearing the live data rather than the view, so an expired message is not shown
     * again when the view is reattached.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mBannerLiveData.setValue(null);
        }
    };

    public BannerMessageView(Context context) {
        super(context);
        init();
    }

    public BannerMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 12dp in pixels for this screen's density, e.g. 36 px at density 3.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Hidden until the first message arrives.
        setVisibility(GONE);
    }

    public MutableLiveData<BannerMessageData> getBannerLiveData() {
        return mBannerLiveData;
    }

    /**
     * Keeps the bar just below the navbar, which overlays the content.
     */
    public void attachNavbar(GBNavbar navbar) {
        mNavbar = navbar;
        updatePosition();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // observeForever has no lifecycle owner, so it is paired with removeObserver on detach;
        // attaching delivers the current value, re-showing a message still held.
        mBannerLiveData.observeForever(mObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        mBannerLiveData.removeObserver(mObserver);
        // Cancels a pending hide, so a message showing at detach stays in the live data and
        // returns on reattach with a fresh four seconds.
        removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }

    private void show(BannerMessageData data) {
        // Each new message cancels the previous timer, so it gets the full display time rather
        // than what was left.
        removeCallbacks(mHideRunnable);
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        // Re-reads the navbar position on each message, since its translation can change after
        // attachNavbar.
        updatePosition();
        setText(data.getText());
        setBackgroundColor(colorOf(data.getType()));
        setVisibility(VISIBLE);
        bringToFront();
        postDelayed(mHideRunnable, DISPLAY_DURATION_MS);
    }

    private void updatePosition() {
        if (mNavbar != null) {
            // e.g. a navbar 56 px tall translated by -20 px puts the bar 36 px down.
            setTranslationY(mNavbar.getNavBarHeight() + mNavbar.getTranslationY());
        }
    }

    private static int colorOf(BannerMessageManager.InfoBannerType type) {
        switch (type) {
            case SUCCESS:
                return Color.parseColor("#388E3C");
            case INFO:
                return Color.parseColor("#1976D2");
            // ERROR takes this default branch and shows red.
            default:
                return Color.parseColor("#D32F2F");
        }
    }
}
