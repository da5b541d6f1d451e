/*
 * Owns one SQLite file shared by several stores: init builds the single helper, stores register as
 * listeners, and open() makes SQLiteOpenHelper create or upgrade the file, which passes the
 * database to every listener. Registration must come before open(), since a listener added later
 * misses creation and upgrades.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SQLite database, shared by the stores that register with it (recent calls,
 * telemetry). The application creates it with init, the stores register, then open() creates or
 * upgrades the file, calling each registered store in turn.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private final List<DatabaseListener> listeners = new ArrayList<>();

    private DatabaseHelper(Context context, String name, int version) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        super(context.getApplicationContext(), name, null, version);
    }

    /** Called once by the application's onCreate; the helper it makes is the one getInstance returns. */
    public static synchronized void init(Context context, String name, int version) {
        instance = new DatabaseHelper(context, name, version);
    }

    public static DatabaseHelper getInstance() {
        // Null until init has run.
        return instance;
    }

    /** Stores register before open(), so that they take part in creating or upgrading the file. */
    public synchronized void registerListener(DatabaseListener listener) {
        listeners.add(listener);
    }

    public void open() {
        // Opening is what triggers onCreate or onUpgrade; the helper keeps the opened database for
        // later getDatabase calls.
        getWritableDatabase();
    }

    /** The open database; SQLiteOpenHelper keeps the one that open() opened. */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Listeners run in registration order, each seeing the tables created by those before it.
        for (DatabaseListener listener : listeners)
            listener.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // E.g. a file at version 2 opened with version 3 gives each listener onUpgrade(db, 2, 3).
        for (DatabaseListener listener : listeners)
            listener.onUpgrade(db, oldVersion, newVersion);
    }
}
