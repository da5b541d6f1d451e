/*
 * Only stores the level that Tracker.send checks.
 */
package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics v4 logger (see GoogleAnalytics). Levels are 0 verbose, 1 info,
 * 2 warning, 3 error; Tracker.send logs hits only at 1 or below.
 */
public class Logger {
    int level = 2;

    public void setLogLevel(int level) {
        this.level = level;
    }
}
