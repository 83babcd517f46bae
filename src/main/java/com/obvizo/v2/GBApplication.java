package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: keeps the static app context and counts the started screens, so a screen knows
 * when the app went to the background (count 0).
 */
public class GBApplication extends Application {

    private static Context sContext;
    private static int sStartedScreens = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, and getAppResources needs it set.
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Resources getAppResources() {
        return sContext.getResources();
    }

    public static void incrementCounter() {
        // Called as a screen starts; decrementCounter is called as one stops.
        sStartedScreens++;
    }

    public static void decrementCounter() {
        // Never goes below 0, so an extra decrement cannot make the count negative.
        if (sStartedScreens > 0) {
            sStartedScreens--;
        }
    }

    public static int getCounterStateForBackground() {
        return sStartedScreens;
    }
}
