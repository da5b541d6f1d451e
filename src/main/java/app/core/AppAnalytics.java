/*
 * Gathers install facts in one process-wide map; each trackInfo call merges its values in and logs
 * the whole map.
 */
package app.core;

import android.content.Context;

import com.solvidor.infrastructure.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the non-crash facts about this install (build number, account numbers)
 * that go with analytics. Each value passed to trackInfo replaces the one under the same key, and
 * the set is written to the log.
 */
public class AppAnalytics {
    private static AppAnalytics instance;

    private final Map<String, Object> info = new HashMap<>();

    public static synchronized AppAnalytics getInstance(Context context) {
        // Created lazily under the class lock; the context is not kept.
        if (instance == null)
            instance = new AppAnalytics();
        return instance;
    }

    public synchronized void trackInfo(Map<String, ?> values) {
        // Keys absent from values keep their earlier entries, e.g. {build:5} then {account:7} logs
        // both.
        info.putAll(values);
        Logger.get().debug("AppAnalytics: " + info);
    }
}
