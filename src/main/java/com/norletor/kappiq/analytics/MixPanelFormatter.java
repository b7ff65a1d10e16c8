/*
 * Turns dates, module types and update channels into the fixed strings used as analytics property
 * values; every method is static and keeps no state, and a module type or channel without a
 * mapping becomes an empty string.
 */
package com.norletor.kappiq.analytics;

import android.util.Log;

import com.norletor.commonframework.ModuleType;
import com.norletor.lib.Updater.Channel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MixPanelFormatter {
    private static final String TAG = "SYS:Mixpanel";

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe; UTC and
     * Locale.US make the output independent of the device's time zone and language, with
     * milliseconds and no zone suffix.
     */
    public static String formatDateTime(final Date date) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    public static String formatModuleType(final ModuleType moduleType) {
        switch (moduleType) {
            case Legacy:
                return "LEGACY";
            case Enterprise:
                return "ENT";
            case Education:
                return "EDU";
            // Unknown falls through to the empty string with no warning; only constants missing
            // from this switch are logged.
            case Unknown:
                break;
            default:
                Log.w(TAG, "formatModuleType: unhandled moduleType " + moduleType);
        }

        return "";
    }

    public static String formatUpdateChannel(final Channel channel) {
        switch (channel) {
            case STABLE:
                return "Stable";
            case BETA:
                return "Beta";
            case ALPHA:
                return "Developer";
            case UNKNOWN:
                break;
            default:
                Log.w(TAG, "formatUpdateChannel: unhandled channel " + channel);
        }

        return "";
    }
}
