package com.obvizo.v2.core.common.utils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small string, date and JSON helpers.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    private static final String[] ISO_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd"};

    /** True when the string is not null and holds more than white space. */
    public static boolean isStringValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean containsWhiteSpace(String value) {
        return value != null && value.matches("(?s).*\\s.*");
    }

    /**
     * Formats an ISO 8601 date ("2026-01-05T10:00:00Z") with the output pattern, in the device's
     * time zone. Returns "" when the date cannot be read.
     */
    public static String getFormattedDate(String outputFormat, String isoDate) {
        if (!isStringValid(isoDate)) {
            return "";
        }
        for (String format : ISO_FORMATS) {
            try {
                Date date = new SimpleDateFormat(format, Locale.US).parse(isoDate);
                return new SimpleDateFormat(outputFormat, Locale.getDefault()).format(date);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        GBLog.e(TAG, "Unreadable date: " + isoDate);
        return "";
    }

    /** The key's value as a string (numbers included), or the default when absent or null. */
    public static String retrieveStringValueFromJsonObject(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }
}
