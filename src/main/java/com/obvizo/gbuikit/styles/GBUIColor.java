package com.obvizo.gbuikit.styles;

/**
 * A colour of the UI kit.
 */
public class GBUIColor {

    /**
     * A packed colour int as android.graphics.Color uses. It is final, so one instance can be
     * shared.
     */
    private final int mColor;

    public GBUIColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
