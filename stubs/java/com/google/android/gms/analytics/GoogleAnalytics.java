/*
 * A single instance serves the whole process, and its trackers share its dry-run flag and logger
 * level. setLocalDispatchPeriod only stores a value that nothing here reads, while the real one
 * sets how often hits are dispatched.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v4 (play-services-analytics), with only the members the app calls.
 * The registry serves no implementation of it (play-services-analytics-impl), and the one
 * self-contained release needs a play-services-basement that clashes with the one Firebase
 * Messaging uses. Hits go to the log through {@link Tracker#send}, nowhere else.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Tracker> trackers = new ArrayList<>();
    boolean dryRun;
    int localDispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** With dry run on, hits are built but not dispatched. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** Trackers with automatic activity tracking send a screen view named after the activity. */
    public void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            if (tracker.autoActivityTracking) {
                tracker.setScreenName(activity.getClass().getCanonicalName());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    public void reportActivityStop(Activity activity) {
    }
}
