/*
 * Creates one TelemetryImp on the first getInstance call and returns that same instance on every
 * later call.
 */
package telemetry;

import telemetry2.TelemetryImp;

public abstract class TelemetryLoggers {
    private static TelemetryLogger instance;

    public static TelemetryLogger getInstance() {
        if (instance == null)
            instance = new TelemetryImp();
        return instance;
    }
}
