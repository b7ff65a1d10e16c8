/*
 * Stand-in for Firebase Crashlytics, which no registry here serves. It sends nothing anywhere:
 * it keeps the collection switch, the user id, the custom keys and the logged lines in memory.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private boolean collectionEnabled;
    private String userId;
    private final Map<String, String> customKeys = new HashMap<>();
    private final List<String> log = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        // The one instance is returned whether or not Firebase was initialized. The library throws
        // when no default FirebaseApp exists.
        return sInstance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        log.add(message);
    }
}
