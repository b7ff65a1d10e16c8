/*
 * Client-side access to a content provider of beta features: reads a feature's enabled flag,
 * watches its URI for changes and reports the state to an IBetaFeatureObserver, and reads, writes
 * or clears per-feature override values. All provider access goes through a Context's
 * ContentResolver, and queries close their cursor in finally. Read failures are logged and turned
 * into defaults (false, or OverrideValues with -1 for both fields) instead of being thrown.
 */
package com.norletor.commonframework.beta;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class BetaFeatureHelper {

    public static final String ACTION_FEATURE_UPDATED = "com.norletor.kappsystemupdater.BETA_FEATURES_UPDATED";
    public static final String ACTION_NEED_RESTART = "com.norletor.kappsystemupdater.ACTION_NEED_RESTART";
    public static final String EXTRA_FEATURE_NAME = "extras_beta_feature_name";

    public static final String TAG = "BetaFeatureHelper";
    public static final String AUTHORITY = "com.norletor.kappsystemupdater.beta";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "features");
    public static final Uri OVERRIDE_URI = Uri.withAppendedPath(AUTHORITY_URI, "overrides");
    public static final String COLUMN_FEATURE = "feature";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_RELEASED = "released";
    public static final String COLUMN_RESTART = "need_restart";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_OVERRIDE = "override";
    public static final String COLUMN_PENDING_OVERRIDE = "pending_override";

    /**
     * Override codes; OVERRIDE_NONE (-1) is also what getFeatureOverrideValues reports when a
     * column is missing or the query fails.
     */
    public static final int OVERRIDE_NONE = -1;
    public static final int OVERRIDE_DISABLED = 0;
    public static final int OVERRIDE_ENABLED = 1;
    public static final int OVERRIDE_PENDING_NONE = 2;

    public static Uri getFeatureUri(String featureName) {
        return Uri.withAppendedPath(CONTENT_URI, featureName);
    }

    public static boolean isFeatureEnabled(Context context, String featureName) {
        Uri uri = getFeatureUri(featureName);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor throws into the catch below, which logs it and falls through to return
            // false.
            if (cursor == null) {
                throw new IllegalStateException("Failed query feature uri: " + uri);
            }
            if (!cursor.moveToFirst()) {
                Log.w(TAG, "No any feature rows");
                return false;
            }
            // Boolean.parseBoolean gives true only for "true" in any letter case; null, "1" or any
            // other text reads as false.
            return Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_ENABLED)));
        } catch (Exception e) {
            Log.e(TAG, "Failed query feature: " + featureName, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Registers an observer on the feature URI and its descendants, then delivers the current
     * state once with isInitial true; each later change delivers it with isInitial false. The
     * handler must be non-null, and every query runs on its thread. The returned ContentObserver
     * is the object the caller can pass to unregisterContentObserver.
     */
    public static ContentObserver observeFeature(Context context, String featureName, Handler handler,
            IBetaFeatureObserver observer) {
        // The callbacks capture only the application context, not the given one.
        Context appContext = context.getApplicationContext();
        ContentObserver observerAdapter = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                observer.onBetaFeatureState(featureName, isFeatureEnabled(appContext, featureName), false);
            }
        };
        context.getContentResolver().registerContentObserver(getFeatureUri(featureName), true, observerAdapter);
        // On the handler's own thread the initial state is delivered synchronously before
        // returning; otherwise it is posted and arrives later.
        if (handler.getLooper() == Looper.myLooper()) {
            observer.onBetaFeatureState(featureName, isFeatureEnabled(appContext, featureName), true);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onBetaFeatureState(featureName, isFeatureEnabled(appContext, featureName), true);
                }
            });
        }
        return observerAdapter;
    }

    public static OverrideValues getFeatureOverrideValues(Context context, String featureName) {
        Uri uri = Uri.withAppendedPath(OVERRIDE_URI, featureName);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                Log.e(TAG, "Failed query feature override uri: " + uri);
                return new OverrideValues();
            }
            if (!cursor.moveToFirst()) {
                return new OverrideValues();
            }
            int overrideIndex = cursor.getColumnIndex(COLUMN_OVERRIDE);
            // A missing column (index -1) is read as OVERRIDE_NONE rather than passing -1 to
            // getInt.
            int override = overrideIndex == -1 ? OVERRIDE_NONE : cursor.getInt(overrideIndex);
            int pendingOverrideIndex = cursor.getColumnIndex(COLUMN_PENDING_OVERRIDE);
            int pendingOverride = pendingOverrideIndex == -1 ? OVERRIDE_NONE
                    : cursor.getInt(pendingOverrideIndex);
            return new OverrideValues(override, pendingOverride);
        } catch (Exception e) {
            Log.e(TAG, "Failed query feature override: " + featureName, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new OverrideValues();
    }

    public static boolean setFeatureOverrideValue(Context context, String featureName, int value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FEATURE, featureName);
        values.put(COLUMN_OVERRIDE, value);
        // Exceptions from insert are not caught here and reach the caller; only a null result URI
        // is reported as false.
        Uri uri = context.getContentResolver().insert(OVERRIDE_URI, values);
        if (uri == null) {
            Log.e(TAG, "Failed insert feature override: " + featureName);
            return false;
        }
        return true;
    }

    public static boolean clearFeatureOverrides(Context context) {
        // A null selection deletes every override row; a count of zero still returns true.
        int cnt = context.getContentResolver().delete(OVERRIDE_URI, null, null);
        if (cnt < 0) {
            Log.e(TAG, "Failed delete features override");
            return false;
        }
        return true;
    }

    public static class OverrideValues {
        public final int currentValue;
        public final int pendingValue;

        public OverrideValues() {
            currentValue = -1;
            pendingValue = -1;
        }

        public OverrideValues(int currentValue, int pendingValue) {
            this.currentValue = currentValue;
            this.pendingValue = pendingValue;
        }

        /**
         * The pending value wins when set: (1, -1) gives 1, while (1, 0) gives 0.
         */
        public int lastOverride() {
            return pendingValue == -1 ? currentValue : pendingValue;
        }
    }
}
