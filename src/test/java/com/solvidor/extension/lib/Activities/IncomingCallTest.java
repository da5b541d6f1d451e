/*
 * Follows calls that arrive as Firebase push messages, from the ringing IncomingCall screen and
 * the in-call service notification through InCall to the row left in recents. Setup registers a
 * user and grants the call, audio, phone-state and notification permissions, and each test stops
 * the app afterwards. Outcomes that happen asynchronously are awaited through RunningApp.await,
 * mostly by polling the shared RecentCallsManager.activeCall until it starts, ends or becomes
 * null. Other tests check that Main does not reopen a call that has already ended, that a call
 * reaching Main without CALL_PHONE rings once that permission is granted, and how hidden or
 * blocked caller ids are named.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.solvidor.MobileExtension.R;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.components.InCallForegroundService;
import com.solvidor.extension.lib.fcm.VBSFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.call.VoXIPAPIProxy;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import app.resources.ViewIds;
import testing.RealTabs;
import testing.RunningApp;

/**
 * Calls that arrive by push: the engine stand-in rings, the user answers or rejects, and the call
 * stands in recents.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private RunningApp app;
    private Vibrator vibrator;
    /**
     * Set only by callNotification; it stays null in any test that never calls that helper.
     */
    private InCallForegroundService callService;

    @Before
    public void registeredUser() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        shadowOf(app.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // Held so the ringing tests can check that vibration starts on ring and stops on answer or
        // hang-up.
        vibrator = (Vibrator) app.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void pushedCallRingsAndIsAnswered() {
        push("{\"Type\":\"IncomingCall\",\"TrackId\":\"track-1\",\"From\":\"+15551230000\"}");
        IncomingCall ringing = RunningApp.startedActivity(IncomingCall.class);
        assertEquals("Stand-in caller", ((TextView) ringing.findViewById(ViewIds.incoming_call_tv_name)).getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Fetching the notification also stores the in-call service in callService for the final
        // assertion.
        Notification notification = callNotification();
        assertEquals("Stand-in caller", shadowOf(notification).getContentTitle());
        assertEquals("Answer", notification.actions[0].title);

        ringing.findViewById(ViewIds.incoming_call_answer).performClick();
        InCall inCall = RunningApp.startedActivity(InCall.class);
        TextView time = inCall.findViewById(ViewIds.in_call_tv_time);
        // The timer switches to hh:mm:ss form once the call is connected, so the test waits for
        // that form before checking that vibration has stopped.
        RunningApp.await(() -> time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertFalse(shadowOf(vibrator).isVibrating());

        inCall.findViewById(ViewIds.in_call_btn_end).performClick();
        // activeCall becomes null once the ended call is fully handled; only after that is the
        // recents row checked.
        RunningApp.await(() -> RecentCallsManager.activeCall == null);
        assertEquals(CallType.Incoming_Call, lastRecentCallType());
        assertTrue(shadowOf(callService).isStoppedBySelf());
    }

    @Test
    @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class})
    public void mainStartingAfterTheCallEndedDoesNotReopenIt() throws Exception {
        push("{\"Type\":\"IncomingCall\",\"TrackId\":\"track-3\"}");
        RunningApp.startedActivity(IncomingCall.class).findViewById(ViewIds.incoming_call_answer).performClick();
        RunningApp.startedActivity(InCall.class);
        // Waits until the answered call has started before reporting its end.
        RunningApp.await(() -> RecentCallsManager.activeCall.hasStarted());
        // the engine reports the call's end; its No_Active_Calls is still to come
        VoXIPAPIProxy.getInstance().getBridge().GetJNIVoXIPCallBack().SendMessage(eVoipState.CallState_Idle.getCode(),
                new JSONObject().put("CID", RecentCallsManager.activeCall.number).toString());
        // Main is built only after the call is marked ended, in the gap before No_Active_Calls
        // arrives.
        RunningApp.await(() -> RecentCallsManager.activeCall.ended);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent started;
        // Drains every activity Main queued on start; none of them may be InCall.
        while ((started = shadowOf((Activity) main).getNextStartedActivity()) != null) {
            assertNotEquals(InCall.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class})
    public void aCallThatReachesMainWithoutThePermissionsRingsOnceTheyAreGranted() {
        // With CALL_PHONE denied, Main has to ask for it before the call can ring.
        shadowOf(app.context).denyPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // the call notification's intent, forwarded by the splash screen to the running Main
        Intent notification = SplashScreen.createMainNotificationIntent(app.context)
                .setAction("ACTION_NOTIFICATION_CALL").putExtra("extra_call_id", "track-4");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, notification).setup().get();
        // The intent the splash screen forwarded is delivered to the already running Main as a new
        // intent.
        main.newIntent(shadowOf((Activity) splash).getNextStartedActivity());

        // The request Main made is answered with a granted result, as the system would after the
        // user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf((Activity) main.get()).getLastRequestedPermission();
        shadowOf(app.context).grantPermissions(Manifest.permission.CALL_PHONE);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Only now does the ringing screen start.
        RunningApp.startedActivity(IncomingCall.class);
    }

    @Test
    public void callRejectedFromTheNotificationEndsInRecents() throws Exception {
        // The engine is started for this test before the push arrives.
        app.startEngine();
        push("{\"Type\":\"Ocall\",\"TrackId\":\"track-2\",\"From\":\"+15551230000\"}");
        RunningApp.startedActivity(IncomingCall.class);
        // The notification's second action is reject; getSavedIntent exposes the intent that its
        // PendingIntent wraps.
        Intent reject = shadowOf(callNotification().actions[1].actionIntent).getSavedIntent();
        // Building IncomingCall from that intent stands in for the user tapping reject on the
        // notification.
        IncomingCall rejecting = Robolectric.buildActivity(IncomingCall.class, reject).setup().get();

        // The reject intent finishes the screen at once, and the call ends up in recents as
        // missed.
        assertTrue(rejecting.isFinishing());
        RunningApp.await(() -> RecentCallsManager.activeCall == null);
        assertEquals(CallType.Missed_Call, lastRecentCallType());
    }

    @Test
    public void turnaroundCallShowsBoomerangAndIsRecordedSo() {
        // A call pushed with this TrackId rings with the boomerang message and icon.
        push("{\"Type\":\"IncomingCall\",\"TrackId\":\"turnaround-1\"}");
        IncomingCall ringing = RunningApp.startedActivity(IncomingCall.class);
        TextView message = ringing.findViewById(ViewIds.incoming_call_layout_center_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Boomerang call", message.getText().toString());
        TextView type = ringing.findViewById(ViewIds.incoming_call_tv_number_type);
        // Index 0 of getCompoundDrawables is the left drawable, where the call-type icon sits.
        assertEquals(R.drawable.icn_turnaround_call, shadowOf(type.getCompoundDrawables()[0]).getCreatedFromResId());

        ringing.findViewById(ViewIds.incoming_call_answer).performClick();
        InCall inCall = RunningApp.startedActivity(InCall.class);
        RunningApp.await(() -> RecentCallsManager.activeCall.hasStarted());
        inCall.findViewById(ViewIds.in_call_btn_end).performClick();
        RunningApp.await(() -> RecentCallsManager.activeCall == null);
        assertEquals(CallType.Incoming_Turnaround, lastRecentCallType());
    }

    @Test
    public void callerHangingUpWhileItRingsIsAMissedCall() {
        push("{\"Type\":\"IncomingCall\",\"TrackId\":\"missed-1\"}");
        IncomingCall ringing = RunningApp.startedActivity(IncomingCall.class);
        TextView type = ringing.findViewById(ViewIds.incoming_call_tv_number_type);
        // A plain incoming call shows the voice-call icon instead of the boomerang one.
        assertEquals(R.drawable.ic_incoming_voice_call, shadowOf(type.getCompoundDrawables()[0]).getCreatedFromResId());

        // Nothing answers the call, so the test waits for the ringing screen to close on its own.
        RunningApp.await(ringing::isFinishing);
        RunningApp.await(() -> RecentCallsManager.activeCall == null);
        assertEquals(CallType.Missed_Call, lastRecentCallType());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void hiddenAndBlockedCallersAreNamedSo() throws Exception {
        // Arguments are the display name, VID, expected name and expected number; for example, the
        // third case has an empty VID and the digits as display name, and it yields Unknown with
        // +15551112222, while Ann keeps her name and gets the same number with a plus.
        assertCaller("anonymous", "anonymous", "Unknown", "Blocked");
        assertCaller("Private", "+15551112222", "Unknown", "+15551112222");
        assertCaller("15551112222", "", "Unknown", "+15551112222");
        assertCaller("Ann", "15551112222", "Ann", "+15551112222");
    }

    /** The engine reports a call from the given caller id; the ringing call shows the given name and number. */
    private void assertCaller(String displayName, String vid, String name, String number) throws Exception {
        // Each case gets its own CID, so the wait below matches only this alert's call; the active
        // call's number field holds that CID.
        String cid = "cid-" + displayName;
        JSONObject alert = new JSONObject().put("CID", cid).put("VID", vid).put("DisplayName", displayName);
        VoXIPAPIProxy.getInstance().getBridge().GetJNIVoXIPCallBack()
                .SendMessage(eVoipState.CallState_AlertIncoming.getCode(), alert.toString());
        RunningApp.await(() -> RecentCallsManager.activeCall != null && RecentCallsManager.activeCall.number.equals(cid));
        assertEquals(name, RecentCallsManager.activeCall.contactRef.displayName);
        assertEquals(number, RecentCallsManager.activeCall.contactRef.number);
    }

    private void push(String message) {
        // A fresh messaging service is built for each push, and the JSON is placed under the data
        // key message.
        Robolectric.buildService(VBSFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@push").addData("message", message).build());
    }

    /** The in-call service's notification, once the engine has reported the call. */
    private Notification callNotification() {
        // Records the running in-call service so later assertions can check whether it stopped
        // itself.
        callService = app.startedService(InCallForegroundService.class);
        NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification that the service posted under id 840.
        return shadowOf(notifications).getNotification(840);
    }

    private CallType lastRecentCallType() {
        Cursor recents = RecentCallsManager.getInstance(app.context).getRecentCallsCursor();
        // Maps the stored recent_calls_call_type code back to a CallType, and the cursor is closed
        // before the value is returned.
        CallType type = CallType.fromCode(recents.getInt(recents.getColumnIndex("recent_calls_call_type")));
        recents.close();
        return type;
    }
}
