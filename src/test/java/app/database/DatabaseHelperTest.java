/*
 * Robolectric tests that open DatabaseHelper at version 4 with telemetry listening, log one event
 * after open(), and read it back from the telemetry table. One test starts from no file; the other
 * starts from a version-3 file that has no telemetry table.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import telemetry.TelemetryLogger;
import telemetry2.TelemetryImp;

/**
 * The app's database as the start opens it: the stores registered before open() get their tables
 * created in a new file and added to a file of an older version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the row count and the first row's three columns joined by spaces. For example, "1
     * C2dm null track-7" means one row, transport C2dm, a null event column that prints as null,
     * and params track-7.
     */
    private static String storedTelemetry(DatabaseHelper helper) {
        try (Cursor c = helper.getDatabase().rawQuery("select transport, event, params from telemetry", null)) {
            c.moveToFirst();
            return c.getCount() + " " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2);
        }
    }

    /**
     * The order matters: init names the file and version, the telemetry listener is set before
     * open(), and the event is logged only once the database is open.
     */
    private static DatabaseHelper openWithTelemetry(Context context) {
        DatabaseHelper.init(context, "database.db", 4);
        TelemetryImp telemetry = new TelemetryImp();
        telemetry.setEventListener(DatabaseHelper.getInstance());
        DatabaseHelper.getInstance().open();
        telemetry.logEventWithTransport(TelemetryLogger.TelemetryTransport.C2dm, "track-7");
        return DatabaseHelper.getInstance();
    }

    @Test
    public void aNewFileGetsTheRegisteredStoresTables() {
        assertEquals("1 C2dm null track-7", storedTelemetry(openWithTelemetry(context)));
    }

    @Test
    public void anOlderFileIsUpgradedByTheRegisteredStores() {
        // Builds an older file by hand: version 3 with only a recent_calls table, so only an
        // upgrade can add the telemetry table.
        SQLiteDatabase old = context.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE recent_calls (_id INTEGER PRIMARY KEY)");
        old.setVersion(3);
        old.close();

        DatabaseHelper helper = openWithTelemetry(context);
        // The version is raised from 3 to 4, and the telemetry row below shows that the new table
        // exists.
        assertEquals(4, helper.getDatabase().getVersion());
        assertEquals("1 C2dm null track-7", storedTelemetry(helper));
    }
}
