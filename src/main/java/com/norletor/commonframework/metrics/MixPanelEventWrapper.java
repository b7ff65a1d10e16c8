/*
 * Static facade that turns event names and properties into Bundles and hands them to one shared
 * EventManager. Each track overload resolves the name (from a string resource when given an id)
 * and converts its properties to a JSONObject. It then passes them through generateEventData,
 * which adds application properties and a wall-clock timestamp before packing the name and the
 * JSON text into the Bundle. trackTimeEvent keeps start times in a static map and, on stop, sends
 * the elapsed seconds as a Duration property. initializeCommonData must run first: the methods
 * that reach eventManager throw a NullPointerException until it has been set.
 */
package com.norletor.commonframework.metrics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MixPanelEventWrapper {

    private static final String TAG = "MixPanelEventWrapper";

    /**
     * True only on userdebug builds; it changes the Duration sent for a stop without a matching
     * start from 0 to -1, which keeps such events apart from real sub-second durations.
     */
    private static final boolean DEBUG = "userdebug".equals(Build.TYPE);

    /**
     * Obtained with the application context rather than the caller's context, and shared by every
     * call in this class.
     */
    private static EventManager eventManager;

    /**
     * Start times in elapsedRealtime milliseconds keyed by event name; a repeated start overwrites
     * the earlier time and a stop removes the entry, so only one duration per name can be running
     * at once.
     */
    private static Map<String, Long> timeEvents = new ArrayMap<>();

    public static void initializeCommonData(Context context) {
        eventManager = EventManager.getInstance(context.getApplicationContext());
    }

    public static void setEnabled(boolean enabled) {
        eventManager.setEnabled(enabled);
    }

    public static void setTesting() {
        eventManager.setTesting();
    }

    public static void flush(Context context) {
        eventManager.flush();
    }

    /**
     * The empty properties object still receives the app properties and timestamp in
     * generateEventData.
     */
    public static void track(Context context, String eventName) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        JSONObject props = new JSONObject();
        eventManager.trackEvent(context, generateEventData(eventName, props));
    }

    public static void track(Context context, int eventId) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        // The id must name a string resource; getString throws Resources.NotFoundException for an
        // unknown id.
        String eventName = context.getString(eventId);
        JSONObject props = new JSONObject();
        eventManager.trackEvent(context, generateEventData(eventName, props));
    }

    @SafeVarargs
    public static void track(Context context, int eventId, Pair<Integer, Object>... props) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Each pair's first value is a string resource id resolved to the property key; a put that
        // fails is logged and only that property is dropped, while the rest are still sent.
        for (Pair<Integer, Object> prop : props) {
            try {
                jsonObject.put(context.getString(prop.first), prop.second);
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }
        // Delegates to the JSONObject overload, which repeats the null check and resolves the
        // event name.
        track(context, eventId, jsonObject);
    }

    public static void track(Context context, int eventId, JSONObject props) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        String eventName = context.getString(eventId);
        eventManager.trackEvent(context, generateEventData(eventName, props));
    }

    public static void track(Context context, String eventName, JSONObject props) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        eventManager.trackEvent(context, generateEventData(eventName, props));
    }

    public static void track(Context context, String eventName, Map<String, String> props) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Unlike the Pair overload, keys are used exactly as given, with no resource lookup.
        for (Map.Entry<String, String> prop : props.entrySet()) {
            try {
                jsonObject.put(prop.getKey(), prop.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }
        eventManager.trackEvent(context, generateEventData(eventName, jsonObject));
    }

    /**
     * The JSON travels as its toString text; unlike events, it gets no app properties or
     * timestamp.
     */
    public static void registerSuperProperty(Context context, final JSONObject superProperty) {
        eventManager.registerSuperProperty(context, generateSuperPropertyData(superProperty));
    }

    public static void unregisterSuperProperty(Context context, final String superProperty) {
        eventManager.unregisterSuperProperty(context, superProperty);
    }

    /**
     * If isStart is true then just save the timestamp event start sending
     * otherwise send event with duration value in seconds
     *
     * @param context   context
     * @param eventName name should be unique for event-duration pair
     * @param props     event properties @NonNull
     * @param isStart   isStart = true - start event, false - stop event
     **/
    public static void trackTimeEvent(Context context, String eventName, Map<String, String> props, boolean isStart) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        if (isStart) {
            saveTimeEvent(eventName);
        } else {
            final JSONObject jsonObject = new JSONObject();
            // Duration is written before the caller's properties, so a props entry named Duration
            // replaces the measured value; the loop sits inside one try, so a failing entry also
            // skips every entry after it.
            putDuration(eventName, jsonObject);
            try {
                for (Map.Entry<String, String> entry : props.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
            track(context, eventName, jsonObject);
        }
    }

    /**
     * @param context   context
     * @param resName   Id that will be used as an unique event name
     * @param isStart   isStart = true - start event, false - stop event
     * @see #trackTimeEvent(Context, String, boolean)
     **/
    public static void trackTimeEvent(Context context, int resName, boolean isStart) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        final String eventName = context.getString(resName);
        if (isStart) {
            saveTimeEvent(eventName);
        } else {
            final JSONObject jsonObject = new JSONObject();
            // Stop path: the event carries only Duration plus what generateEventData adds.
            putDuration(eventName, jsonObject);
            track(context, eventName, jsonObject);
        }
    }

    /**
     * If isStart is true then just save the timestamp event start sending
     * otherwise send event with duration value in seconds
     *
     * @param context        context
     * @param eventName      name should be unique for event-duration pair
     * @param isStart        isStart = true - start event, false - stop event
     * @see #trackTimeEvent(Context, String, Map, boolean)
     **/
    public static void trackTimeEvent(Context context, String eventName, boolean isStart) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        if (isStart) {
            saveTimeEvent(eventName);
        } else {
            final JSONObject jsonObject = new JSONObject();
            putDuration(eventName, jsonObject);
            track(context, eventName, jsonObject);
        }
    }

    private static void saveTimeEvent(String eventName) {
        // elapsedRealtime is monotonic and counts deep sleep, so durations are unaffected by
        // wall-clock changes or the device sleeping.
        timeEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    private static long getEventDuration(String eventName) {
        // Example: a start at 10000 ms and a stop at 12999 ms give 2999 ms, which toSeconds
        // truncates to 2; because the entry is removed, a second stop for the same name falls back
        // to 0, or to -1 on userdebug.
        long duration = DEBUG ? -1 : 0;
        if (timeEvents.containsKey(eventName)) {
            long durationMs = SystemClock.elapsedRealtime() - timeEvents.remove(eventName);
            duration = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        }
        return duration;
    }

    private static void putDuration(String eventName, JSONObject jsonObject) {
        try {
            jsonObject.put("Duration", getEventDuration(eventName));
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property: ", e);
        }
    }

    private static void putAppProperties(final JSONObject props) {
        Log.d(TAG, "putAppProperties");
        // App properties are put after the caller's, so one with the same key replaces the
        // caller's value; entries with an empty value are skipped, which leaves any caller value
        // under that key.
        final Map<String, String> applicationProperties = eventManager.getAppProperties();
        if (applicationProperties == null) {
            Log.e(TAG, "Failed to put app properties -> applicationProperties is null");
            return;
        }

        for (Map.Entry<String, String> appProp : applicationProperties.entrySet()) {
            String key = appProp.getKey();
            try {
                if (!appProp.getValue().isEmpty()) {
                    props.put(appProp.getKey(), appProp.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put app property for: " + key, e);
                e.printStackTrace();
            }
        }
    }

    private static boolean appendCurrentTimestamp(JSONObject jsonObject) {
        // Wall-clock epoch milliseconds, unlike the monotonic clock used for durations;
        // generateEventData ignores the boolean result.
        try {
            jsonObject.put("UTC Event Time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property timestamp: ", e);
            return false;
        }
        return true;
    }

    private static Bundle generateEventData(String eventName, JSONObject eventProperties) {
        // Logs the properties before the app properties and timestamp are added. The caller's
        // JSONObject is changed in place, so reusing it carries those keys into the next event.
        MixPanelEventUtils.logTrackedEvent(eventName, eventProperties);
        putAppProperties(eventProperties);
        appendCurrentTimestamp(eventProperties);
        Bundle data = new Bundle();
        data.putString("event_name", eventName);
        // Properties travel as a single JSON string rather than as separate Bundle entries.
        data.putString("json_to_string", eventProperties.toString());
        return data;
    }

    private static Bundle generateSuperPropertyData(JSONObject superProperties) {
        Log.i(TAG, "Register super property: " + superProperties);
        Bundle registerSuperProperty = new Bundle();
        registerSuperProperty.putString("json_to_string", superProperties.toString());
        return registerSuperProperty;
    }
}
