/*
 * Small analytics helpers: one logs a tracked event and one counts whole days between two dates.
 */
package com.norletor.kappiq.analytics;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class MixPanelUtils {
    private static final String TAG = "MixpanelWrapper";

    public static void logTrackedEvent(final String eventName, final JSONObject properties) {
        final String propertiesText = "\nWith Properties: " + properties.toString();
        Log.i(TAG, "Track MixPanel event: " + eventName + ((properties.length() == 0) ? "" : propertiesText));
    }

    public static int daysBetween(final Date start, final Date end) {
        if (start == null || end == null) {
            return 0;
        }

        // toDays truncates toward zero, so a 36-hour span gives 1 and an end before the start
        // gives a negative count; a null date yields 0.
        return (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }

}
