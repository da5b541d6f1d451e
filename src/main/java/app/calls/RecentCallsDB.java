/*
 * Keeps the recent-calls history in a SQLite table reached through a DatabaseHelper, as one
 * instance shared by the whole process. init must run before any other use, since dbHelper stays
 * null until then; each database method catches the resulting exception, logs it and returns -1,
 * null or nothing. A call's timestamp is split into the start of its day and the time within that
 * day, stored in two columns, and every query adds them back together. findTurnaroundCandidate
 * scans the grouped, newest-first rows that getRecentCalls returns.
 */
package app.calls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import account.AccountManager;

import app.database.DatabaseHelper;
import app.database.DatabaseListener;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

public class RecentCallsDB implements DatabaseListener {


    /**
     * Null until init; use before then shows up as a logged exception inside each database method.
     */
    private DatabaseHelper dbHelper = null;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static RecentCallsDB instance = new RecentCallsDB();

    private RecentCallsDB() { Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB()"); }
    public static RecentCallsDB getInstance() { return instance; }
    
    /**
     * False when the number cannot be parsed or has no country code. Otherwise it is true only
     * when the country's ISO name differs from what getMobileIsoCountryName returns.
     */
    private boolean isInternationalNumber(String number) {
        AccountManager accountManager = AccountManager.getInstance();
        PhoneNumber parsedPhoneNumber = PhoneUtils.parsePhoneNumber(number, accountManager.getAccountRegion());

        // Countries are compared by ISO name rather than by dialling code.
        return (parsedPhoneNumber != null) && parsedPhoneNumber.hasCountryCode() && !StringUtils.stringsEqual(PhoneUtils.getISOCountryName(parsedPhoneNumber.getCountryCode()), accountManager.getMobileIsoCountryName());
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int previousVersion, int newVersion) {
        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.onUpgrade");

        // Upgrades by the stored version: version 1 runs case 1 and falls through into case 2,
        // gaining both columns; version 2 gains only _lookUpId; any other version is left as it
        // is.
        switch (previousVersion) {
            case 1:
                // The NOT NULL column needs a default, so rows that existed before it read back as
                // Outgoing_Offnet, code 0.
                sqLiteDatabase.execSQL("ALTER TABLE recent_calls ADD recent_calls_call_type INTEGER NOT NULL DEFAULT " + Integer.toString(CallType.Outgoing_Offnet.getCode()));
            // Reached directly from version 2, and by fall-through from version 1, which has no
            // break.
            case 2:
                sqLiteDatabase.execSQL("ALTER TABLE recent_calls ADD _lookUpId TEXT ");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.onCreate");

        sqLiteDatabase.execSQL(String.format("DROP TABLE IF EXISTS %1$s;", RECENT_CALLS));
        // _type holds the internal call id and _lookUpId the server call id, as insertNewCall
        // writes them; a null name or number breaks a NOT NULL rule and the row is not added.
        sqLiteDatabase.execSQL(
            "CREATE TABLE " + RECENT_CALLS + "(" +
            _ID			                + " INTEGER PRIMARY KEY NOT NULL," +
            _NUMBER			            + " TEXT NOT NULL," +
            _NAME			            + " TEXT NOT NULL," +
            _TYPE			            + " TEXT NOT NULL," +
            _DATE			            + " INTEGER NOT NULL," +
            RECENT_CALLS_CALL_TYPE		+ " INTEGER NOT NULL," +
            _TIME			            + " INTEGER NOT NULL," +
            _LOOKUP_ID			        + " TEXT"+
            ");" );
    }

    public synchronized void clearAll() {
        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.ClearAll");
        try {
            dbHelper.getDatabase().delete(RECENT_CALLS, null, null);
        }catch(Exception e){
            Logger.get().error(ILogger.eTag.CALLS, "RecentCallsDB.ClearAll. Exception[%s]", Utils.GetException(e) );
        }
    }

    public void init( DatabaseHelper dbHelper) {
        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.Init");
        this.dbHelper = dbHelper;
        this.dbHelper.registerListener(this);
    }

    public synchronized long insertNewCall(final long currentTime, CallType callType, String number, String contactName, String internalUUID, String serverUUID) {
        // Time of day in milliseconds from midnight UTC; for example currentTime 1,000,000,000
        // gives time 49,600,000 and dateInMili 950,400,000, the start of that day.
        final long time = currentTime % 86400000;
        final long dateInMili = currentTime - time;


        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.InsertNewCall");
        long rowId = -1;
        
        // Dial-through calls are stored as Outgoing_Offnet, so getLastNumber and
        // findTurnaroundCandidate see both kinds as one.
        if(callType == CallType.Outgoing_DialThrough) {
            callType = CallType.Outgoing_Offnet;
        }

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues(6);

            values.put(_NAME                  , contactName);
            values.put(_NUMBER                , number);
            // The internal id goes into the _type column and the server id into _lookUpId.
            values.put(_TYPE                  , internalUUID);
            values.put(_LOOKUP_ID             , serverUUID);
            // Values are put as decimal strings; SQLite's INTEGER affinity stores them as
            // integers, which the date plus time sums in the queries rely on.
            values.put(_DATE                  , Long.toString(dateInMili));
            values.put(_TIME                  , Long.toString(time));
            values.put(RECENT_CALLS_CALL_TYPE , Integer.toString(callType.getCode()));

            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing.
            rowId = db.insert(RECENT_CALLS, null, values);
        } catch (Exception e) {
            // Logs every value that would have been written, apart from the internal id.
            Object[] objects = new Object[7];
            objects[0] = number;
            objects[1] = contactName;
            objects[2] = Integer.toString(callType.getCode());
            objects[3] = serverUUID;
            objects[4] = Long.toString(dateInMili);
            objects[5] = Long.toString(time);
            objects[6] = Utils.GetException(e);
            Logger.get().error(ILogger.eTag.CALLS, "RecentCallsDB.InsertNewCall. Number[%1$s], Name[%2$s], CallType[%3$s], LookUpId[%4$s], Date[%5$s], Time[%6$s], Exception[%7$s]", objects );
        }

        return rowId;
    }

    /*
     * Looks over the international calls of the past 30 days for the number with the most missed calls
     * within 24 hours before an outgoing call to it; if there is none, returns the most recent outgoing call.
     */
    public String findTurnaroundCandidate(){

        // The l suffixes keep the product in long: 30 days is 2,592,000,000 ms, more than
        // Integer.MAX_VALUE of 2,147,483,647.
        final long oneMonthInMili = 60l * 60l * 24l * 1000l * 30l;
        // A cutoff timestamp, not a length: only rows whose date plus time lie after it are
        // returned.
        final long duration = Calendar.getInstance().getTimeInMillis() - oneMonthInMili;

        // Set by the first outgoing row seen, which in newest-first order is the latest outgoing
        // call, and replaced whenever a number reaches a new highest missed count. Stays null when
        // no international outgoing call is found, including when the cursor is null or empty.
        String oldestOutgoing = null;
        Cursor recentCallsCursor = getRecentCalls(duration); //only care about turnaround from past 30 days

        if(recentCallsCursor != null && recentCallsCursor.getCount() > 0){

            int recentCallsTypeCursorIndex = recentCallsCursor.getColumnIndex(RecentCallsDB.RECENT_CALLS_CALL_TYPE);
            int recentCallsNumberCursorIndex = recentCallsCursor.getColumnIndex(RecentCallsDB._NUMBER);
            int recentCallsDateCursorIndex = recentCallsCursor.getColumnIndex(RecentCallsDB._DATE);
            int recentCallsTimeCursorIndex = recentCallsCursor.getColumnIndex(RecentCallsDB._TIME);

            HashMap<String, Long> outgoingNumberToTimeMap = new HashMap<String, Long>();
            HashMap<String, Integer> outgoingNumberToOutgoingMissedCallCountMap = new HashMap<String, Integer>();

            int highestMissedOutgoingCalls = 0;

            // getRecentCalls leaves the cursor on row 0; stepping back to -1 lets the first
            // moveToNext land on it.
            recentCallsCursor.moveToPosition(-1);

            // Checking isLast before moving ends the loop right after the last row is handled; the
            // count check above ensures at least one row.
            while(recentCallsCursor.isLast() == false) {
                recentCallsCursor.moveToNext();

                CallType callType = CallType.fromCode(recentCallsCursor.getInt(recentCallsTypeCursorIndex));
                // Adding the two stored parts gives back the original timestamp. Because rows are
                // grouped by day, number and type, this is the time of one call within its group.
                long callTime = recentCallsCursor.getLong(recentCallsDateCursorIndex) + recentCallsCursor.getLong(recentCallsTimeCursorIndex);

                String number = recentCallsCursor.getString(recentCallsNumberCursorIndex);

                // Domestic numbers are skipped for both outgoing and missed rows.
                if (!isInternationalNumber(number)) {
                    continue;
                }

                switch (callType) {
                    case Outgoing_Offnet:
                        // Overwritten as older rows arrive, so for each number the map holds the
                        // earliest outgoing call that is newer than the row being read.
                        outgoingNumberToTimeMap.put(number, callTime);

                        if( oldestOutgoing == null ){
                            oldestOutgoing = number;
                        }
                        break;
                    case Missed_Call:
                        // Any stored time belongs to a newer row, so the difference below is zero
                        // or positive.
                        Long candidate = outgoingNumberToTimeMap.get(number);

                        //check if it was within the last 24 hours
                        if( candidate != null && candidate - callTime < 86400000l ){

                            // A missed row counts if an outgoing call to the same number followed
                            // within 24 hours: 3 hours earlier is 10,800,000 < 86,400,000 and
                            // counts, 25 hours earlier is 90,000,000 and does not. A group of
                            // same-day missed calls adds only one.
                            Integer missedCountVal = outgoingNumberToOutgoingMissedCallCountMap.get(number);
                            long missedCount = (missedCountVal == null ? 1 : (missedCountVal + 1));
                            outgoingNumberToOutgoingMissedCallCountMap.put(number, (int) missedCount);

                            // Strictly greater, so on a tie the number that reached the count
                            // first keeps it.
                            if (missedCount > highestMissedOutgoingCalls) {
                                highestMissedOutgoingCalls = (int) missedCount;
                                oldestOutgoing = number;
                            }
                        }
                        break;
                }
            }
            recentCallsCursor.close();
        }
        Logger.get().debug(ILogger.eTag.GENERAL, "findGalveDorWhatsNewCandidate() result="+oldestOutgoing);

        return oldestOutgoing;
    }

    /**
     * A cutoff of 0 returns every row with a positive timestamp.
     */
    public Cursor getAllRecentCalls(){
        return getRecentCalls(0);
    }

    /**
     * Returns one row per day, number and call type among calls after the cutoff, newest first,
     * with a count column giving how many calls each row merges; the caller must close it. Null
     * when the query throws.
     */
    public synchronized Cursor getRecentCalls(final long time) {
        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.getAllRecent");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            cursor = db.rawQuery(String.format(
                    "select *, count(%2$s) as %4$s from %1$s " +
                    "where (%5$s+%6$s) > %8$d " +
                    "group by %5$s, %2$s, %7$s " +
                    "order by (%5$s+%6$s) desc",
                    RECENT_CALLS, _NUMBER, _ID, COUNT, _DATE, _TIME, RECENT_CALLS_CALL_TYPE, time), null);
            // The moves end with the cursor on its first row when there is one.
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.moveToNext();
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Logger.get().error(ILogger.eTag.CALLS, "RecentCallsDB.getAll. Exception[%s]", Utils.GetException(e) );
        }
        return cursor;
    }

    /**
     * Returns the number of the Outgoing_Offnet row with the highest _id, normally the one
     * inserted last, or null when there is none or the query throws.
     */
    public synchronized String getLastNumber() {
        Logger.get().debug(ILogger.eTag.CALLS, "RecentCallsDB.getLastNumber");

        String lastNumber = null;
        
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            Cursor c = db.rawQuery(String.format(
                "select %1$s from %2$s where %4$s = %5$s order by %3$s desc",
                    _NUMBER, RECENT_CALLS, _ID, RECENT_CALLS_CALL_TYPE, Integer.toString(CallType.Outgoing_Offnet.getCode())),
                null);

            if (c != null) {
                if (c.moveToFirst()) {
                    lastNumber = c.getString(0);
                }
                c.close();
            }
        } catch (Exception e) {
            Logger.get().error(ILogger.eTag.CALLS, "RecentCallsDB.getLastNumber. Exception[%s]", Utils.GetException(e) );
        }

        return lastNumber;
    }

    /**
     * The ALTER TABLE statements in onUpgrade spell out these same names and must stay in step
     * with them.
     */
    private static final String RECENT_CALLS = "recent_calls";
    private static final String RECENT_CALLS_CALL_TYPE = "recent_calls_call_type";
    
    public static final String _ID = "_id";
    private static final String _NUMBER = "_number";
    public static final String _NAME = "_name";
    public static final String _TYPE = "_type";
    private static final String _DATE = "_date";
    private static final String _TIME = "_time";
    private static final String _LOOKUP_ID = "_lookUpId";

    /**
     * Alias for the per-group count column in getRecentCalls.
     */
    private static final String COUNT = "count";
}
