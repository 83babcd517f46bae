/*
 * Builds GradientDrawable rectangles for backgrounds, with a 1 dp stroke and corners that are
 * square, slightly rounded (6 dp) or capsule-shaped, converting dp through the app context or a
 * given context. The colour helpers scale alpha, or move each RGB channel a fixed share toward
 * white or black while keeping alpha.
 */
package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Colour helpers and the plain shapes used as view backgrounds.
 */
public class UiUtils {

    private static final float STROKE_WIDTH_DP = 1f;
    private static final float ROUNDED_CORNER_DP = 6f;
    private static final float CAPSULE_CORNER_DP = 100f;
    private static final float COLOR_SHIFT = 0.2f;

    /** The colour with its alpha multiplied by opacity (0 to 1). */
    public static int addOpacity(int color, float opacity) {
        // Opacity is clamped to 0..1 first: alpha 255 at 0.5 gives round(127.5) = 128, and 1.5
        // acts as 1.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static GradientDrawable createRectangleBackground(int backgroundColor, int cornerRadiusPx, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Unlike the other shapes, this radius is taken in pixels as given.
        drawable.setCornerRadius(cornerRadiusPx);
        drawable.setColor(backgroundColor);
        // The stroke is always 1 dp, converted through the app context.
        drawable.setStroke(convertDpToPixel(STROKE_WIDTH_DP, GBApplication.getAppContext()), strokeColor);
        return drawable;
    }

    /** A rectangle with slightly rounded corners, with a stroke only when withStroke is true. */
    public static GradientDrawable createRoundedBackground(int backgroundColor, int strokeColor, boolean withStroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(convertDpToPixel(ROUNDED_CORNER_DP, GBApplication.getAppContext()));
        drawable.setColor(backgroundColor);
        // With withStroke false, strokeColor is ignored.
        if (withStroke) {
            drawable.setStroke(convertDpToPixel(STROKE_WIDTH_DP, GBApplication.getAppContext()), strokeColor);
        }
        return drawable;
    }

    /** A capsule: fully rounded ends whatever the view's size. */
    public static GradientDrawable createOvalBackground(int backgroundColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable caps the radius at half the shorter side, so 100 dp gives round ends on
        // views up to 200 dp on that side.
        drawable.setCornerRadius(convertDpToPixel(CAPSULE_CORNER_DP, GBApplication.getAppContext()));
        drawable.setColor(backgroundColor);
        drawable.setStroke(convertDpToPixel(STROKE_WIDTH_DP, GBApplication.getAppContext()), strokeColor);
        return drawable;
    }

    /** The button shape of a style; the caller sets its colour and stroke. */
    public static GradientDrawable generateShape(Context context, SettingsConstants.ButtonStyle style) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A null style throws NullPointerException here, as any switch on a null enum does.
        switch (style) {
            case SQUARE_ROUNDED_NORMAL:
                drawable.setCornerRadius(convertDpToPixel(ROUNDED_CORNER_DP, context));
                break;
            case ROUNDED_NORMAL:
                drawable.setCornerRadius(convertDpToPixel(CAPSULE_CORNER_DP, context));
                break;
            // Every other style is square.
            default:
                drawable.setCornerRadius(0);
                break;
        }
        return drawable;
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Rounds to the nearest pixel: 6 dp at density 2.625 is 15.75, so 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The colour moved 20% toward white. */
    public static int getLightenColor(int color) {
        return shift(color, 255, COLOR_SHIFT);
    }

    /** The colour moved 20% toward black. */
    public static int getDarkenColor(int color) {
        return shift(color, 0, COLOR_SHIFT);
    }

    private static int shift(int color, int target, float amount) {
        // Each channel moves the given share of its distance to the target: 0x336699 lightens to
        // red 51 + 204 × 0.2 = 91.8 → 92, green 132.6 → 133, blue 173.4 → 173, and darkens to 41,
        // 82, 122.
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * amount),
                Math.round(Color.green(color) + (target - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * amount));
    }
}
