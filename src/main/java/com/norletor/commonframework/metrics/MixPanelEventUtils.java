/*
 * Static helpers for event reporting: whole days between two dates, and an info log line for a
 * tracked event and its properties.
 */
package com.norletor.commonframework.metrics;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class MixPanelEventUtils {

    private static final String TAG = "CF-MixpanelWrapper";

    /**
     * Truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1; a null on either
     * side gives 0.
     */
    public static int daysBetween(final Date startDate, final Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }

        return (int) TimeUnit.MILLISECONDS.toDays(
                (endDate.getTime() - startDate.getTime()));
    }

    public static void logTrackedEvent(final String eventName, final JSONObject properties) {
        // An empty properties object adds no suffix; a null one throws NullPointerException when
        // length() is called.
        final String propertiesInfo = properties.length() == 0 ? "" : ("\nWith Properties: " + properties.toString());

        Log.i(TAG, "Track MixPanel event: " + eventName + propertiesInfo);
    }

}
