/*
 * Collection starts off here, while the real one defaults to on unless the manifest turns it off.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (crash reporting to Google's servers), with only the members the
 * app calls. The real getInstance() needs a FirebaseApp set up from the google-services values,
 * which nothing here creates, and its reports could go nowhere. This one keeps the collection flag
 * and the custom keys in memory and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled;
    private final Map<String, String> customKeys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
