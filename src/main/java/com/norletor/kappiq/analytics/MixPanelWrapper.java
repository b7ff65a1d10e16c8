/*
 * Static facade that forwards analytics events and super properties to a shared EventManager. Each
 * track overload gets the event name (from a string resource when given an int), builds a
 * JSONObject of properties and hands it to generateEventData, which adds app properties and a
 * timestamp and packs both into a Bundle. Timed events keep their start times in a static map from
 * a start call until a stop call, which sends the elapsed seconds as Duration.
 * initializeCommonData must run before any other method, since they all use the static
 * eventManager it sets.
 */
package com.norletor.kappiq.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.norletor.commonframework.metrics.EventManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MixPanelWrapper {
    private static final String TAG = "MixpanelWrapper";
    /**
     * True only on userdebug builds; it changes the Duration sent when a timed event was never
     * started.
     */
    private static final boolean DEBUG = "userdebug".equals(Build.TYPE);

    /**
     * Start times from SystemClock.elapsedRealtime, keyed by event name; an entry lives from
     * saveTimeEvent until getEventDuration removes it.
     */
    private static Map<String, Long> timeEvents = new ArrayMap<>();

    private static EventManager eventManager;

    public static void initializeCommonData(final Context context) {
        eventManager = EventManager.getInstance(context.getApplicationContext());
    }

    public static void setEnabled(final boolean enabled) {
        eventManager.setEnabled(enabled);
    }

    public static void setTesting() {
        eventManager.setTesting();
    }

    public static void flush(Context context) {
        eventManager.flush();
    }

    /**
     * Each track overload logs and drops the event when context is null.
     */
    public static void track(final Context context, final String eventName) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        JSONObject eventProperties = new JSONObject();

        eventManager.trackEvent(context, generateEventData(eventName, eventProperties));
    }

    public static void track(final Context context, final int eventNameId) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        String eventName = context.getString(eventNameId);
        JSONObject eventProperties = new JSONObject();

        eventManager.trackEvent(context, generateEventData(eventName, eventProperties));
    }

    /**
     * Property keys are string resource ids resolved through the context, and values are stored as
     * given; a pair whose put fails is logged and skipped while the rest are still sent.
     */
    @SafeVarargs
    public static void track(final Context context, final int eventNameId, final Pair<Integer, Object>... properties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        JSONObject propertiesObject = new JSONObject();
        for (Pair<Integer, Object> property : properties) {
            try {
                propertiesObject.put(context.getString(property.first), property.second);
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }
        track(context, eventNameId, propertiesObject);
    }

    /**
     * The caller's JSONObject is changed in place, because generateEventData adds app properties
     * and a timestamp to it.
     */
    public static void track(final Context context, final int eventNameId, final JSONObject eventProperties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        final String eventName = context.getString(eventNameId);
        final Bundle eventData = generateEventData(eventName, eventProperties);

        eventManager.trackEvent(context, eventData);
    }

    public static void track(final Context context, final String eventName, final JSONObject eventProperties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        eventManager.trackEvent(context, generateEventData(eventName, eventProperties));
    }

    /**
     * Copies the string map into a JSONObject; an entry that fails is logged and skipped.
     */
    public static void track(final Context context, final String eventName, final Map<String, String> properties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        JSONObject propertiesObject = new JSONObject();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            try {
                propertiesObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }

        eventManager.trackEvent(context, generateEventData(eventName, propertiesObject));
    }

    /**
     * Unlike track, this does not check context for null and does not add app properties or a
     * timestamp; only the given JSON is sent.
     */
    public static void registerSuperProperty(Context context, JSONObject property) {
        eventManager.registerSuperProperty(context, generateSuperPropertyData(property));
    }

    public static void unregisterSuperProperty(Context context, String key) {
        eventManager.unregisterSuperProperty(context, key);
    }

    /**
     * With start true, only the start time is stored and nothing is sent; with start false, the
     * event is sent with its Duration and the given properties.
     */
    public static void trackTimeEvent(final Context context, final String eventName, final Map<String, String> properties, final boolean start) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        if (start) {
            saveTimeEvent(eventName);
        } else {
            final JSONObject propertiesObject = new JSONObject();
            // Duration is added first, so a caller entry named Duration replaces it; the
            // JSONException catch wraps the whole loop, so an entry that fails also stops the
            // entries after it.
            putDuration(eventName, propertiesObject);

            try {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    propertiesObject.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
            track(context, eventName, propertiesObject);
        }
    }

    public static void trackTimeEvent(final Context context, final int eventNameId, final boolean start) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        final String eventName = context.getString(eventNameId);
        if (start) {
            saveTimeEvent(eventName);
        } else {
            final JSONObject eventProperties = new JSONObject();
            putDuration(eventName, eventProperties);
            track(context, eventName, eventProperties);
        }
    }

    public static void trackTimeEvent(final Context context, final String eventName, final boolean start) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        if (start) {
            saveTimeEvent(eventName);
        } else {
            final JSONObject eventProperties = new JSONObject();
            putDuration(eventName, eventProperties);
            track(context, eventName, eventProperties);
        }
    }

    private static void saveTimeEvent(final String eventName) {
        // Starting an event that is already running overwrites its earlier start time.
        timeEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    private static long getEventDuration(final String eventName) {
        // Without a recorded start, the result is -1 on userdebug builds and 0 on others.
        long duration = DEBUG ? -1 : 0;
        if (timeEvents.containsKey(eventName)) {
            // remove both reads the start and clears it, so a second stop for the same name gets
            // the default. Example: a start at 10000 ms and a stop at 12500 ms give 2500 ms, which
            // truncates to 2 seconds.
            final long ms = SystemClock.elapsedRealtime() - timeEvents.remove(eventName);
            duration = TimeUnit.MILLISECONDS.toSeconds(ms);
        }
        return duration;
    }

    private static void putDuration(final String eventName, final JSONObject propertiesObject) {
        try {
            propertiesObject.put("Duration", getEventDuration(eventName));
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property: ", e);
        }
    }

    /**
     * Copies each non-empty app property from the EventManager into the event; a null map is
     * logged and the event is still sent without them.
     */
    private static void putAppProperties(final JSONObject propertiesObject) {
        Log.d(TAG, "putAppProperties");
        Map<String, String> applicationProperties = eventManager.getAppProperties();

        if (applicationProperties == null) {
            Log.e(TAG, "Failed to put app properties -> applicationProperties is null");
            return;
        }
        for (Map.Entry<String, String> entry : applicationProperties.entrySet()) {
            String key = entry.getKey();
            try {
                String value = entry.getValue();
                if (!value.isEmpty()) {
                    propertiesObject.put(entry.getKey(), value);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put app property for: " + key, e);
                e.printStackTrace();
            }
        }
    }

    private static boolean appendCurrentTimestamp(final JSONObject properties) {
        try {
            properties.put("UTC Event Time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property timestamp: ", e);
            return false;
        }
        return true;
    }

    private static Bundle generateEventData(String eventName, final JSONObject eventProperties) {
        // Logging comes first, so the log shows only the caller's properties, without the app
        // properties and timestamp added below.
        MixPanelUtils.logTrackedEvent(eventName, eventProperties);
        putAppProperties(eventProperties);
        // Runs after putAppProperties, so it replaces an app property of the same name; the value
        // is milliseconds since the epoch, and a failure is logged and otherwise ignored here.
        appendCurrentTimestamp(eventProperties);

        Bundle eventData = new Bundle();
        eventData.putString("event_name", eventName);
        // The properties travel as one JSON string under json_to_string, next to the name under
        // event_name.
        eventData.putString("json_to_string", eventProperties.toString());

        return eventData;
    }

    private static Bundle generateSuperPropertyData(final JSONObject eventProperties) {

        Log.i(TAG, "Register super property: " + eventProperties);

        Bundle data = new Bundle();
        data.putString("json_to_string", eventProperties.toString());

        return data;
    }
}
