package com.obvizo.v2.data;

/**
 * The enumerated values of the settings asset.
 */
public class SettingsConstants {

    public enum HorizontalAlign {LEFT, CENTER, RIGHT}

    public enum ButtonStyleV2 {SQUARE, SQUARE_ROUNDED, ROUNDED}

    public enum AppleButtonStyle {DARK, LIGHT}

    public enum ButtonStyle {SQUARE_NORMAL, SQUARE_ROUNDED_NORMAL, ROUNDED_NORMAL}

    public enum FiltersTemplate {CIRCLEBAND, FLOATING, NONE}

    /** The constant named by value (any case), or fallback when there is none. */
    public static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) {
        // Matching ignores case only: "square_rounded" gives SQUARE_ROUNDED, but "square-rounded"
        // gives fallback.
        for (E constant : type.getEnumConstants()) {
            // equalsIgnoreCase(null) is false, so a null value always returns fallback.
            if (constant.name().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        return fallback;
    }
}
