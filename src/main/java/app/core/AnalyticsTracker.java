/*
 * Wraps a single Google Analytics tracker for the app: init builds it once from the Application,
 * getInstance hands it out, and callers report activity start and stop, screen views and events
 * through it. Failures while building the tracker or sending a hit are logged, not thrown.
 * sendEvent still throws for a missing category or action before anything is sent.
 */
package app.core;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;

import java.security.InvalidParameterException;
import java.util.Map;

public class AnalyticsTracker {
    GoogleAnalytics analytics;
    private Tracker tracker;

    private static AnalyticsTracker instance;

    /**
     * Returns null until init has been called.
     */
    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls, even with another Application, are
     * ignored.
     */
    public static void init(Application application) {
        if (instance == null)
            instance = new AnalyticsTracker(application);
    }

    private AnalyticsTracker(Application application) {
        try {
            analytics = GoogleAnalytics.getInstance(application);
            // Sets the library's own logger to level 2. With dry run off, hits are really
            // dispatched, and queued hits go out every 600 seconds.
            analytics.getLogger().setLogLevel(2);
            analytics.setDryRun(false);
            analytics.setLocalDispatchPeriod(600);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            // Automatic activity tracking is off, so the activity lifecycle is reported only
            // through activityStarted and activityStopped.
            tracker.enableAutoActivityTracking(false);
            Logger.get().debug("Google Analytics Tracker created " + tracker.toString());
        } catch (Exception e) {
            Logger.get().error("Exception creating TrackersManager  " + e.getMessage());
        }
    }

    public void activityStarted(Activity activity) {
        analytics.reportActivityStart(activity);
    }

    public void activityStopped(Activity activity) {
        analytics.reportActivityStop(activity);
    }

    public void sendScreenView(String screenPath) {
        try {
            // The screen name stays set on the tracker, so later hits sent through it carry this
            // screen too.
            tracker.setScreenName(screenPath);
            tracker.send((new HitBuilders.ScreenViewBuilder()).build());
        } catch (Exception e) {
            Logger.get().error("TrackersManager:sendScreenView screenPath=" + screenPath + " exception:" + e.toString());
        }
    }

    public void sendEvent(String category, String action, String label, long value) {
        // These checks run outside the try block, so an empty category or action reaches the
        // caller as an InvalidParameterException instead of being logged.
        if (StringUtils.isNullOrEmpty(category))
            throw new InvalidParameterException("category can't be null or empty");

        if (StringUtils.isNullOrEmpty(action))
            throw new InvalidParameterException("action can't be null or empty");

        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);

            // An empty label is left unset rather than sent as an empty string, while the value is
            // always set, so 0 is sent as 0.
            if (!StringUtils.isNullOrEmpty(label))
                builder.setLabel(label);

            builder.setValue(value);

            Map<String, String> builtEvent = builder.build();
            tracker.send(builtEvent);
        } catch (Exception e) {
            Logger.get().error("TrackersManager:sendEvent (" + category + "," + action + "," + label + "," + value + ") " +
                    "exception:" + e.toString());
        }
    }
}
