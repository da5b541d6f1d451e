/*
 * Implements the telemetry logger. Every entry is written to the debug log, and once a
 * DatabaseHelper has been supplied, each entry is also inserted as a row holding the transport
 * name, event, params and the current time in milliseconds. logEvent and logError use the current
 * default transport, while logEventWithTransport names its own transport and stores no event.
 * setEventListener keeps the helper and registers this object with it, and onCreate and onUpgrade
 * create the table. store is synchronized, so concurrent entries are inserted one at a time.
 */
package telemetry2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import app.database.DatabaseHelper;
import app.database.DatabaseListener;
import telemetry.TelemetryLogger;

/**
 * The telemetry sink: each entry is kept as a row of the telemetry table in the app's database, with
 * its transport and time. Entries logged before a database is set are only written to the log.
 */
public class TelemetryImp implements TelemetryLogger, DatabaseListener {
    private static final String TABLE = "telemetry";

    /**
     * Used only by logEvent and logError; setTransport changes it for every later entry.
     */
    private TelemetryTransport transport = TelemetryTransport.VoxipTelemetry;
    private DatabaseHelper database;

    @Override
    public void logEvent(String event, String params) {
        store(transport, event, params);
    }

    @Override
    public void logEventWithTransport(TelemetryTransport transport, String logEntry) {
        store(transport, null, logEntry);
    }

    @Override
    public void logError(String params) {
        store(transport, "error", params);
    }

    @Override
    public void setTransport(TelemetryTransport transport) {
        this.transport = transport;
    }

    @Override
    public void setEventListener(DatabaseHelper listener) {
        database = listener;
        // listener must not be null, since it is dereferenced right after the assignment.
        database.registerListener(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless; onUpgrade relies on that to keep the
        // existing table and its rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY, transport TEXT NOT NULL, "
                + "event TEXT, params TEXT, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int previousVersion, int newVersion) {
        onCreate(db);
    }

    private synchronized void store(TelemetryTransport transport, String event, String params) {
        Logger.get().debug(ILogger.eTag.GENERAL, "Telemetry " + transport + ": " + event + " " + params);
        if (database == null)
            return;
        try {
            ContentValues values = new ContentValues();
            // A null transport throws here, inside the try, so that entry is logged as an
            // exception and not stored.
            values.put("transport", transport.name());
            values.put("event", event);
            values.put("params", params);
            values.put("time", System.currentTimeMillis());
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing.
            // The catch below handles anything that is thrown on the way.
            database.getDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            Logger.get().logException(ILogger.eTag.GENERAL, "TelemetryImp.store", e);
        }
    }
}
