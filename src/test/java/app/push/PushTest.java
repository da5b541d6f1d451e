/*
 * Robolectric tests that pass tokens and push messages to VBSFirebaseMessagingService as Firebase
 * would, then check the results on the test server and in the app. Each call to messagingService
 * builds a new service, and push puts the JSON text under the data key "message". The token tests
 * read the server's pushTokens, keyed by device id. The missed-call and permission tests read the
 * recents cursor, the missed-call count, and the notification with id 918272.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.messaging.RemoteMessage;
import com.solvidor.extension.lib.fcm.VBSFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import account.AccountManager;
import app.call.VoXIPAPIProxy;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import preferences.PreferencesProvider;
import settings.AppSettings;
import testing.RunningApp;

/**
 * Push messages as the phone hands them in: the push token goes to the server, a missed-call push
 * brings the missed calls into recents, and each push type takes its route.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private RunningApp app;
    private NotificationManager notifications;

    @Before
    public void startedApp() throws Exception {
        app = RunningApp.start();
        notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void newPushTokenReachesTheServerAndTheRetryAlarmSendsItAgain() {
        app.registerUser(RunningApp.MOBILE, "US");
        String device = AccountManager.getInstance().getDeviceId();
        messagingService().onNewToken("token-1");
        // The token is sent asynchronously, so await polls until the server stores it under this
        // device's id.
        RunningApp.await(() -> "token-1".equals(app.server.state.pushTokens.get(device)));

        // Clearing the server's tokens means only the alarm broadcast's resend can bring the token
        // back; the intent is limited to the app's own package.
        app.server.state.pushTokens.clear();
        app.context.sendBroadcast(new Intent("ACTION_COM_SOLVIDOR_MOBILEEXTENSION_ALARM_SEND_REG_ID_TO_SERVER")
                .setPackage(app.context.getPackageName()));
        RunningApp.await(() -> "token-1".equals(app.server.state.pushTokens.get(device)));
    }

    @Test
    public void tokenIssuedBeforeRegistrationReachesTheServerWhenRegistrationSucceeds() {
        messagingService().onNewToken("token-0");
        // the device is not registered yet: refused, the token waits for the 3-minute retry
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
        // The retry shows up as an alarm with interval 0, a one-shot alarm; waiting for it proves
        // the refused send was handled.
        RunningApp.await(() -> alarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.getIntervalMs() == 0));

        app.registerUser(RunningApp.MOBILE, "US");
        // No new token is issued: registering alone gets the waiting token-0 to the server.
        RunningApp.await(() -> "token-0".equals(app.server.state.pushTokens.get(AccountManager.getInstance().getDeviceId())));
    }

    @Test
    public void missedCallPushBringsTheMissedCallsIntoRecents() throws Exception {
        app.registerUser(RunningApp.MOBILE, "US");
        app.server.state.addMissedCall(RunningApp.ACCOUNT, "+15557654321", "offnet");
        // the properties the start reads name the message server (WMPY_URL)
        PreferencesProvider.getInstance().requestProperties();
        push("{\"Type\":\"MissedCall\",\"UnreadCount\":\"1\"}");

        // The count reaching 1 marks the end of the fetch. The recents row then holds the caller's
        // number with the Missed_Call type code.
        RunningApp.await(() -> AppSettings.getInstance().getMissedCallCount() == 1);
        Cursor recents = RecentCallsManager.getInstance(app.context).getRecentCallsCursor();
        assertEquals(1, recents.getCount());
        assertEquals("+15557654321", recents.getString(recents.getColumnIndex("_number")));
        assertEquals(CallType.Missed_Call.getCode(), recents.getInt(recents.getColumnIndex("recent_calls_call_type")));
        recents.close();
        // The same notification id carries the no-permissions notice in the permission test.
        assertEquals("Missed call from +15557654321",
                shadowOf(shadowOf(notifications).getNotification(918272)).getContentTitle());

        // the next search asks only for calls newer than those already brought in
        app.server.state.addMissedCall(RunningApp.ACCOUNT, "+15550001111", "onnet");
        push("{\"Type\":\"MissedCall\",\"UnreadCount\":\"1\"}");
        // Waiting for the count to leave 1 and then asserting 2 means the first call was not
        // fetched again; fetching it again would give 3.
        RunningApp.await(() -> AppSettings.getInstance().getMissedCallCount() != 1);
        assertEquals(2, AppSettings.getInstance().getMissedCallCount());
    }

    @Test
    public void callPushWithoutCallPermissionsStartsNoCall() {
        app.registerUser(RunningApp.MOBILE, "US");
        push("{\"Type\":\"IncomingCall\",\"TrackId\":\"track-1\"}");
        push("{\"Type\":\"NewContact\",\"From\":\"+15551112222\"}");
        // idle lets the queued work run before the notifications are counted; IncomingCall and
        // NewContact pushes post nothing here.
        RunningApp.idle(300);
        assertEquals(0, shadowOf(notifications).size());

        push("{\"Type\":\"Ocall\",\"TrackId\":\"track-2\"}");
        RunningApp.idle(300);
        // Only the Ocall push posts a notice. The engine stays uninitialized and no call becomes
        // active.
        assertEquals("Missed call, no permissions", shadowOf(shadowOf(notifications).getNotification(918272)).getContentTitle());
        assertFalse(VoXIPAPIProxy.getInstance().isVoxipInitialized());
        assertNull(RecentCallsManager.activeCall);
    }

    private VBSFirebaseMessagingService messagingService() {
        // Only create() runs; the tests call the service's callbacks directly.
        return Robolectric.buildService(VBSFirebaseMessagingService.class).create().get();
    }

    private void push(String message) {
        // The builder's argument is the message's destination; the app reads only the data entry.
        messagingService().onMessageReceived(new RemoteMessage.Builder("app@push").addData("message", message).build());
    }
}
