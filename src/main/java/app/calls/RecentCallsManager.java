/*
 * Manages the call in progress and the recent-calls history: the current CallSession lives in the
 * static activeCall, call records are written and read through RecentCallsDB, and changes are
 * announced to DataSetObservers on a static observable. Most database work and the session changes
 * in the insert and hang-up paths run under the lock field, while timeout scheduling and listener
 * changes use the object's monitor. When a session's timeout fires, clearLastActiveCallIfHungUp
 * runs first and then each TimeoutListener. Missed calls are fetched from a server in the
 * background and stored like local calls, and an address-book contact is kept for the access
 * number.
 */
package app.calls;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import app.call.VoXIPAPIProxy;
import app.missedcalls.Message;
import app.missedcalls.MissedCallsRequest;
import app.missedcalls.MissedCallsResponse;
import app.resources.ContactLookup;
import app.resources.NotificationHelper;
import settings.AppSettings;

import com.solvidor.components.InCallForegroundService;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.FunctionTimer;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class RecentCallsManager {

    /**
     * Static, so observers registered through the static methods hear changes made by any
     * instance.
     */
    private static DataSetObservable observable = new DataSetObservable();

    /**
     * Static and public; createNewCall and clearOnHangupLastActiveCall replace or clear it without
     * taking lock, while insertNewCall and clearLastActiveCallIfHungUp do so under it.
     */
    public static CallSession activeCall;
    /**
     * Guards recent-call database access and the session changes made in insertNewCall and
     * clearLastActiveCallIfHungUp.
     */
    public ReentrantLock lock = new ReentrantLock();
    /**
     * Set by getInstance on first use; the constructor is public, so other instances can exist
     * beside it.
     */
    public static RecentCallsManager instance;

    private final Context context;
    private HashSet<CallSession.TimeoutListener> listeners = new HashSet<>();
    private RecentCallsDB recentCallsDB;
    private AppSettings appSettings;

    /**
     * Reset here only by clearOnHangupLastActiveCall.
     */
    public static boolean lastCallHandled = false;
    public static boolean hasActiveCall() { return (activeCall != null); }

    public static void registerObserver(DataSetObserver observer)       { observable.registerObserver(observer); }
    public static void unregisterObserver(DataSetObserver observer)     { observable.unregisterObserver(observer); }

    /**
     * The context matters only on the first call; later calls return the same instance.
     */
    public static RecentCallsManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecentCallsManager(context);
        }
        return instance;
    }

    /**
     * Falls back to the value itself when no contact matches or the match has an empty name.
     */
    public static String getDisplayName(Context context, String value) {
        ContactLookup.ContactDetails details = ContactLookup.fromNumber(context, value);

        if (details != null && !StringUtils.isNullOrEmpty(details.displayName)) {
            return details.displayName;
        } else {
            return value;
        }
    }

    public RecentCallsManager(Context context) {
        // Keeps the application context, which outlives any single activity.
        this.context = context.getApplicationContext();
        this.recentCallsDB = RecentCallsDB.getInstance();
        this.appSettings = AppSettings.getInstance();
    }

    // Creates an entry in the contact list for your Solvidor access number.
    private void insertAccessNumberContact(String number) throws OperationApplicationException, RemoteException {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // First operation: a raw contact with no account, whose id the later operations refer to.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        operationList.add(builder.build());

        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // Back reference 0 takes the raw contact id produced by operation 0, so that insert must
        // stay first in the list.
        builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // The display name is the stored access number, which isSolvidorAccessNumber later matches
        // against.
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, appSettings.getSolvidorAccessNumber());
        operationList.add(builder.build());

        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // The phone row stores the number argument, typed as home.
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        operationList.add(builder.build());
        // Applied as one batch; failures are thrown on to setSolvidorAccessNumberContact, which
        // logs them.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
    }

    // Updates the contact with your Solvidor telephone number.
    private void updateContact(String number, String solvidorAccessNumber, String id) {
        ArrayList<ContentProviderOperation> operationList;

        // Finds the raw contacts of the contact id; the id is put straight into the selection
        // text.
        Cursor c = context.getContentResolver().query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            new String[] {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID},
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
            null,
            null);

        try {
            if (c != null) {
                // Only the first raw contact found gets the name update.
                if (c.moveToNext()) {
                    operationList = new ArrayList<>();

                    // Sets the structured-name row of that raw contact to the access number, which
                    // isSolvidorAccessNumber later compares against.
                    String whereName = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=?";
                    String[] whereNameParams = new String[] {c.getString(0), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(whereName, whereNameParams)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, solvidorAccessNumber);
                    operationList.add(builder.build());

                    // Sets every phone row under the contact id to the number, across all of its
                    // raw contacts.
                    String where = ContactsContract.Data.CONTACT_ID + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=?";
                    String[] whereParams = new String[] {id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
                    builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, whereParams)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                    operationList.add(builder.build());
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                } else {
                    Logger.get().error("No contact data found. Number[%1$s], Name[%2$s], ContactID[%3$s]", number, solvidorAccessNumber, id);
                }
                // Nulling the cursor stops the finally block from closing it a second time.
                c.close();
                c = null;
            } else {
                Logger.get().error("Error finding contact data. Number[%1$s], Name[%2$s], ContactID[%3$s]", number, solvidorAccessNumber, id);
            }
        } catch (Exception e) {
            // Failures, including those from applyBatch, are logged here and not passed to the
            // caller.
            Logger.get().error("Exception in finding contact data. Number[%1$s], Name[%2$s], ContactID[%3$s]", number, solvidorAccessNumber, id);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

    /**
     * Gives the cutoff sent with each missed-calls request; a stored 0 is treated the same as no
     * value.
     */
    private long getLastMissedCallSyncTime() {
        long lastSyncTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_KEY_LAST_MISSED_CALL_SYNC_TIME, 0);
        // An unset value is replaced by -1, which is also stored.
        if (lastSyncTime == 0) {
            lastSyncTime = -1;
            setLastMissedCallSyncTime(lastSyncTime);
        }
        return lastSyncTime;
    }

    /**
     * Uses a 40 second (40,000 ms) timeout.
     */
    public synchronized void refresh()                   { refreshWithTimeout(40 * 1000); }

    /**
     * Does nothing without an active call. The callback gets the session's call id and runs the
     * hang-up check before telling each listener.
     */
    public synchronized void refreshWithTimeout(long timeout) {
        if (hasActiveCall()) {
            activeCall.scheduleTimeout(timeout,
                callUuid -> { 
                    clearLastActiveCallIfHungUp(callUuid);

                    for (CallSession.TimeoutListener listener : listeners) {
                        listener.onTimeout(callUuid);
                    }
                }
            );
        }
    }

    /**
     * Cancels the pending timeout of the current session, if there is one.
     */
    public synchronized void stopRefresh() {
        if (hasActiveCall()) {
            activeCall.cancelTimeout();
        }
    }

    public void clearRecentCalls() {
        lock.lock();
        try {
            recentCallsDB.clearAll();
        } finally {
            lock.unlock();
        }

        // Observers are told only after the lock is released.
        observable.notifyChanged();
    }

    /**
     * Stores the active call with the current time and notifies observers; the session's
     * regionCode goes in as the number, callUuid as the internal id and uuid as the server id.
     * With no active call the null access is caught and logged.
     */
    public long commitNewCall() {
        FunctionTimer timer = new FunctionTimer(this, "CommitNewCall");
        try {
            lock.lock();
            recentCallsDB.insertNewCall(System.currentTimeMillis(), activeCall.callType, activeCall.regionCode, activeCall.contactName, activeCall.callUuid,activeCall.uuid);
            observable.notifyChanged();
        } catch (Exception e) {
            if (RecentCallsManager.activeCall != null) {
                Logger.get().error("exception in CommitNewCall. Number[%1$s], Name[%2$s], Exception[%3$s]", RecentCallsManager.activeCall.regionCode, RecentCallsManager.activeCall.contactName, Utils.GetException(e));
            } else {
                Logger.get().error("exception in CommitNewCall:", Utils.GetException(e));
            }
        } finally {
            lock.unlock();
        }
        timer.print();

        // Always -1, not the row id from the database.
        return -1;
    }

    /**
     * Any type but Outgoing_DialThrough replaces activeCall with a new session and starts the 40
     * second timeout; nothing is written to the database.
     */
    public void createNewCall(String number, CallType callType, String displayName, String lookupKey, String callUuid, String serverCallUuid) {
        FunctionTimer timer = new FunctionTimer(this, "CreateNewCall");

        if(callType != CallType.Outgoing_DialThrough){
            activeCall = new CallSession(number, -1, callType, false, lookupKey, displayName, "", callUuid, serverCallUuid, new Date().getTime());
            refresh();
        }
        timer.print();
    }

    public long insertNewCall(long currentTime, final String number, CallType callType, String displayName, String lookupKey, String callUuid, String serverCallUuid) {
        FunctionTimer timer = new FunctionTimer(this, "InsertNewCall");

        try {
            lock.lock();
            // Missed and dial-through calls are only recorded, never made the active session.
            if (callType != CallType.Outgoing_DialThrough && callType != CallType.Missed_Call) {
                activeCall = new CallSession(number, -1, callType, false, lookupKey, displayName, "", callUuid, serverCallUuid, new Date().getTime());
                refresh();
            }
            // Arguments are passed on by position as they stand: displayName is stored as the
            // number, lookupKey as the name, callUuid in _type and serverCallUuid in _lookUpId,
            // while number is used only for the session. fetchMissedCallsFromServer orders its
            // arguments to match.
            recentCallsDB.insertNewCall(currentTime, callType, displayName, lookupKey, callUuid, serverCallUuid);
            observable.notifyChanged();
        } catch (Exception e) {
            Logger.get().error("exception in InsertNewCall. Number[%1$s], Name[%2$s], Exception[%3$s]", displayName, lookupKey, Utils.GetException(e));
        } finally {
            lock.unlock();
        }
        timer.print();

        // Always -1, whatever the insert returned.
        return -1;
    }

    public long insertCallNow(String number, CallType callType, String displayName, String lookupKey, String callUuid, String serverCallUuid) {
        return insertNewCall(System.currentTimeMillis(), number, callType, displayName, lookupKey, callUuid, serverCallUuid);
    }

    public synchronized void addListener(CallSession.TimeoutListener listener) {
        listeners.add(listener);
    }

    /**
     * Acts only for an outgoing session and a non-null id. The session is ended only when the last
     * outgoing number in the database equals its regionCode, which commitNewCall stores as the
     * number, and the id equals its number; otherwise observers are just notified.
     */
    public void clearLastActiveCallIfHungUp(final String callUuid) {
        try {
            lock.lock();
            if (callUuid != null && activeCall != null  && (activeCall.callType == CallType.Outgoing_DialThrough || activeCall.callType == CallType.Outgoing_Offnet)) {
                String solvidorNumber = recentCallsDB.getLastNumber();
                if (solvidorNumber != null && solvidorNumber.contentEquals(activeCall.regionCode) && callUuid.contentEquals(activeCall.number)) {
                    Logger.get().warn("clearOnHangupLastActiveCall() 2");
                    activeCall.markEnded();
                    // Cleared before the service is stopped and the hang-up is sent, so the
                    // notified observers already see no active call.
                    activeCall = null;
                    observable.notifyChanged();
                    InCallForegroundService.stopCallService(context);
                    VoXIPAPIProxy.getInstance().hangup(callUuid);
                } else {
                    observable.notifyChanged();
                }
            }
        } catch (Exception e) {
            Logger.get().error("exception in clearLastOutgoingActiveCall. Exception[%3$s]", Utils.GetException(e));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Static variant for outgoing sessions that skips the lock and the database check: it ends the
     * session when the id equals its number and resets lastCallHandled. Observers are notified in
     * both cases, twice when the session ends.
     */
    public static void clearOnHangupLastActiveCall(final String callUuid, Context context) {
        try{
            if (callUuid != null && activeCall != null && (activeCall.callType == CallType.Outgoing_DialThrough || activeCall.callType == CallType.Outgoing_Offnet)) {
                if (callUuid.contentEquals(activeCall.number)) {
                    Logger.get().warn("clearOnHangupLastActiveCall() 1");
                    activeCall.markEnded();
                    activeCall    = null;
                    lastCallHandled = false;
                    observable.notifyChanged();
                    InCallForegroundService.stopCallService(context);
                    VoXIPAPIProxy.getInstance().hangup(callUuid);
                }
                observable.notifyChanged();
            }
        } catch (Exception e) {
            Logger.get().error("exception in clearLastOutgoingActiveCall. Exception[%3$s]", Utils.GetException(e));
        }
    }

    /**
     * May return null; the caller owns the cursor and must close it.
     */
    public Cursor getRecentCallsCursor() {
        Cursor recentCallsCursor;

        lock.lock();
        try {
            recentCallsCursor = recentCallsDB.getAllRecentCalls();
        } finally {
            lock.unlock();
        }

        return recentCallsCursor;
    }

    /**
     * Returns the latest outgoing number, or null.
     */
    public String getLastNumber() {
        String lastNumber;

        lock.lock();
        lastNumber = recentCallsDB.getLastNumber();
        lock.unlock();

        return lastNumber;
    }

    /**
     * Runs the request on a background thread through AsyncTask and handles the reply on the main
     * thread, so every insert and setting change below happens there.
     */
    public void fetchMissedCallsFromServer() {
        Logger.get().debug(ILogger.eTag.MESSAGES, "RecentCallsManager.getMissedCallsFromServer()");

        new AsyncTask<Void, Void, MissedCallsResponse>() {

            @Override
            protected MissedCallsResponse doInBackground(Void... params) {
                // Sends the last sync time, which is -1 before any sync time has been stored.
                MissedCallsRequest request = new MissedCallsRequest(getLastMissedCallSyncTime());
                MissedCallsResponse response = (MissedCallsResponse) request.execute();

                return response;
            }

            @Override
            protected void onPostExecute(MissedCallsResponse response) {
                // A null or empty reply changes nothing, not even the stored count.
                if (response == null || response.messages == null || response.messages.size() <= 0) {
                    return;
                }

                int missedCalls = 0;

                for (Message message : response.messages) {
                    String number = message.from;

                    // Only unread messages raise the count, but every message is stored.
                    if (message.userStatus == Message.ReadStatus.Unread) {
                        missedCalls += 1;
                    }

                    ContactLookup.ContactDetails details = ContactLookup.fromNumber(context, number);

                    // creationTime must be a decimal long string. Through insertNewCall's argument
                    // order, message.from is stored as the number, the contact name (or the number
                    // again) as the name, the type label in _type and the lookup key in _lookUpId.
                    insertNewCall(
                        Long.parseLong(message.creationTime),
                        "",
                        CallType.Missed_Call,
                        number,
                        details != null ? details.displayName : number,
                        details != null ? details.typeLabel : "",
                        details != null ? details.lookupKey : "");
                }

                // The sync time only moves forward.
                if (response.lastCreationTime > getLastMissedCallSyncTime()) {
                    setLastMissedCallSyncTime(response.lastCreationTime);
                }

                // Adds to the stored total: 2 stored plus 3 new unread gives 5.
                missedCalls += AppSettings.getInstance().getMissedCallCount();
                AppSettings.getInstance().setMissedCallCount(missedCalls);

                if (missedCalls > 0) {
                    // With a total of at most 1 the notification names the first message's sender;
                    // otherwise it gets an empty string. The total can be above 0 from the stored
                    // count alone.
                    NotificationHelper.showMissedCallNotification(context, AppSettings.getInstance().getMissedCallCount() <= 1 ? getDisplayName(context, response.messages.get(0).from) : "");
                }
            }
        }.execute();
    }

    /**
     * True when the number's contact display name equals the stored access number, as for the
     * contact made by setSolvidorAccessNumberContact, or when the number itself equals it and no
     * contact name is found.
     */
    public boolean isSolvidorAccessNumber(String number) {
        return appSettings.getSolvidorAccessNumber().equals(getDisplayName(context, number));
    }

    public synchronized void removeListener(CallSession.TimeoutListener listener) {
        listeners.remove(listener);
    }

    // Adds a contact in Android's address book with your Solvidor telephone number, or updates the existing one.
    public void setSolvidorAccessNumberContact(String number, String solvidorAccessNumber) {
        // Without READ_CONTACTS both the contact and the stored access number are left unchanged.
        if (!Permissions.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return;
        }

        String storedNumber = appSettings.getSolvidorAccessNumber();
        // Searches contact names by the stored access number when there is one, so the contact
        // named after the old value is found before the setting changes.
        Uri lookupUri = Uri.withAppendedPath(
            ContactsContract.Contacts.CONTENT_FILTER_URI,
            StringUtils.isNullOrEmpty(storedNumber) ? solvidorAccessNumber : storedNumber);

        try {
            if (!storedNumber.equals(solvidorAccessNumber)) {
                appSettings.setSolvidorAccessNumber(solvidorAccessNumber);
            }

            Cursor c = context.getContentResolver().query(lookupUri, new String[] {ContactsContract.Contacts._ID}, null, null, null);

            if (c != null) {
                // The first match is updated; no match, or a null cursor below, leads to a new
                // contact.
                if (c.moveToNext()) {
                    updateContact(number, solvidorAccessNumber, c.getString(0));
                } else {
                    insertAccessNumberContact(number);
                }
                c.close();
                c = null;
            } else {
                insertAccessNumberContact(number);
            }
        } catch (RemoteException e) {
            Logger.get().error("RemoteException in setSolvidorAccessNumberContact. Exception[%1$s]", Utils.GetException(e));
        } catch (OperationApplicationException e) {
            Logger.get().error("OperationApplicationException in setSolvidorAccessNumberContact. Exception[%1$s]", Utils.GetException(e));
        }
    }

    private void setLastMissedCallSyncTime(long time) {
        // apply writes to disk asynchronously, but later reads see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_KEY_LAST_MISSED_CALL_SYNC_TIME, time).apply();
    }

    private static final String PREF_KEY_LAST_MISSED_CALL_SYNC_TIME = "PREF_KEY_LAST_MISSED_CALL_SYNC_TIME";
}
