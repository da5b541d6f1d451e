/*
 * Keeps a count of activities between their start and stop callbacks and tells the call engine
 * only when that count moves between zero and one, so moving from one activity to another inside
 * the app reports nothing.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.call.VoXIPAPIProxy;

/**
 * Registered by the application for every activity. Counts the started activities and tells the call
 * engine when the app comes to the foreground (the first one starts) and when it goes to the
 * background (the last one stops).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private int startedActivities = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the step from 0 to 1 reports the
        // foreground.
        if (startedActivities++ == 0)
            VoXIPAPIProxy.getInstance().setAppGoToForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so only the step from 1 to 0 reports the
        // background.
        if (--startedActivities == 0)
            VoXIPAPIProxy.getInstance().setAppGoToBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
