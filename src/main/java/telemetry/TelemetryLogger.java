/*
 * Contract for logging events and errors, choosing a transport from TelemetryTransport, and
 * registering a DatabaseHelper as the event listener.
 */
package telemetry;

import app.database.DatabaseHelper;

public interface TelemetryLogger {
    enum TelemetryTransport {
        C2dm, VoxipTelemetry
    }

    void logEvent(String event, String params);
    void logEventWithTransport(TelemetryTransport transport, String logEntry);
    void logError(String params);
    void setTransport(TelemetryTransport transport);
    void setEventListener(DatabaseHelper listener);
}
