/*
 * send never queues or dispatches a hit, where the real tracker hands it on for dispatch.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v4 tracker (see GoogleAnalytics). A hit carries the tracking id
 * and the current screen name; unless dry run is on it is written to the log at info level.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();
    boolean autoActivityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        if (!analytics.dryRun && analytics.getLogger().level <= 1)
            Log.i("GAv4", "hit " + sent);
    }
}
