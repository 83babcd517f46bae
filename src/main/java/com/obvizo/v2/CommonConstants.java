package com.obvizo.v2;

import com.obvizo.v2.data.Settings;

/**
 * App-wide constants; the domains come from the settings asset.
 */
public class CommonConstants {

    /**
     * Read once when the class first loads, so later settings changes are not seen.
     */
    public static final String APP_DOMAIN = Settings.getAppDomain();
    public static final String SECONDARY_APP_DOMAIN = Settings.getSecondaryAppDomain();

    public static final String DATE_OUTPUT_FORMATTER_WITHOUT_HOURS = "dd/MM/yyyy";

    /** Width an image is asked for: half of the screen (grid cell) or all of it. */
    public enum ImageSize {
        HALFSCREEN_WIDTH,
        FULLSCREEN_WIDTH
    }
}
