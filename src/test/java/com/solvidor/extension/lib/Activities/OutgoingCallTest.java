/*
 * Drives outgoing calls end to end under Robolectric. Each call is dialed through MakeCallActivity
 * and followed along the started activities to InCall, and the test then waits on on-screen text
 * and on engine states gathered from local broadcasts. Setup registers a user, grants the call,
 * audio, phone-state and notification permissions, selects the Wifi_3g calling option and starts
 * the engine before any test runs. It also registers a receiver that appends each broadcast's
 * "msg" state to events. The first test covers the notification, mute, hold, speaker, keypad,
 * hang-up and the recents row. The second covers failed calls ending in a dialog or a retry
 * screen.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.Shared.UI.CheckableTextView;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.components.InCallForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.VoXIPAPIProxy;
import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import app.resources.ContactLookup;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RunningApp;

/**
 * A registered user places a call from a dialed number through to the in-call screen, with the
 * engine stand-in, and hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    /**
     * Matches the running call timer as three two-digit groups, e.g. "00:00:07". At other times
     * the same label shows "Ringing..." or is empty.
     */
    private static final String TIMER = "\\d\\d:\\d\\d:\\d\\d";

    private RunningApp app;
    /**
     * Copy-on-write because the receiver appends states while the awaited lambdas scan the list
     * with contains. It holds every state broadcast since setup, or since the last clear in
     * assertFailureDialog.
     */
    private final List<eVoipState> events = new CopyOnWriteArrayList<>();

    @Before
    public void registeredUserWithEngine() throws Exception {
        // Everything a test needs before placing a call is prepared here, so each test starts from
        // a registered user with the engine running.
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        shadowOf(app.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        AppSettings.getInstance().setCallingOption(AppSettings.CallingOption.Wifi_3g);
        app.startEngine();
        LocalBroadcastManager.getInstance(app.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without "msg" passes -1 to getState, and whatever that returns is
                // recorded all the same.
                events.add(eVoipState.getState(intent.getIntExtra("msg", -1)));
            }
        }, VoXIPAPIProxy.receiverFilter);
    }

    @After
    public void stop() {
        // Undoes the start() made in setup after every test, whether it passed or failed.
        app.stop();
    }

    @Test
    public void dialedNumberIsCalledTalkedToAndHungUp() {
        // The number is dialed in its formatted form. The assertions below expect it as
        // "12125550142" at the server, "2125550142" in the notification title and "+12125550142"
        // in the recents row.
        Intent dial = new Intent(app.context, MakeCallActivity.class).putExtra("number", "(212) 555-0142");
        Robolectric.buildActivity(MakeCallActivity.class, dial).setup();
        // The call goes through CallingIntermediate before InCall, and both are taken in that
        // order.
        RunningApp.startedActivity(CallingIntermediate.class);
        InCall inCall = RunningApp.startedActivity(InCall.class);
        assertTrue(app.server.state.callInits.contains("12125550142"));

        TextView time = inCall.findViewById(ViewIds.in_call_tv_time);
        // Awaiting "Ringing..." first and the timer second checks that the label passes through
        // ringing before it starts counting.
        RunningApp.await(() -> time.getText().toString().equals("Ringing..."));
        RunningApp.await(() -> time.getText().toString().matches(TIMER));
        // Kept here because activeCall is cleared on hang-up, while the ended flag and duration
        // are checked afterwards.
        CallSession call = RecentCallsManager.activeCall;

        // the ongoing-call notification
        InCallForegroundService service = app.startedService(InCallForegroundService.class);
        NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title carries the bare ten digits, without the country prefix or the formatting that
        // was dialed.
        assertEquals("2125550142", shadowOf(shadowOf(notifications).getNotification(840)).getContentTitle());

        CheckableTextView mute = inCall.findViewById(ViewIds.in_call_tv_mute);
        // Mute is confirmed twice: by the engine broadcasting CallState_MuteOn and by the toggle's
        // own checked state.
        mute.performClick();
        RunningApp.await(() -> events.contains(eVoipState.CallState_MuteOn));
        assertTrue(mute.isChecked());

        // the engine holds the call; the user resumes it
        CheckableTextView hold = inCall.findViewById(ViewIds.in_call_tv_hold);
        // The hold arrives from the engine side through the proxy rather than from the button. The
        // screen must then show "Resume", keep the button enabled and blank the timer, and a click
        // resumes the call.
        VoXIPAPIProxy.getInstance().updateHoldStatus(true, call.number, false);
        RunningApp.await(() -> hold.getText().toString().equals("Resume"));
        assertTrue(hold.isEnabled());
        assertEquals("", time.getText().toString());
        hold.performClick();
        RunningApp.await(() -> time.getText().toString().matches(TIMER));
        assertFalse(hold.isChecked());
        assertEquals("Hold", hold.getText().toString());

        // The media menu is opened first, then the speaker entry is picked. The media label then
        // takes the name of the chosen route.
        inCall.findViewById(ViewIds.in_call_tv_media).performClick();
        inCall.findViewById(ViewIds.in_call_media_speaker).performClick();
        TextView media = inCall.findViewById(ViewIds.in_call_tv_media);
        RunningApp.await(() -> media.getText().toString().equals("Speaker"));

        // With the keypad open, the presses 5 then # are appended to the key row in order, giving
        // "5#".
        inCall.findViewById(ViewIds.in_call_tv_keypad).performClick();
        inCall.findViewById(ViewIds.dialer_key_5).performClick();
        inCall.findViewById(ViewIds.dialer_key_hash).performClick();
        assertEquals("5#", ((TextView) inCall.findViewById(ViewIds.dialer_tv_keyrow)).getText().toString());

        inCall.findViewById(ViewIds.in_call_btn_end).performClick();
        // activeCall turning null marks the hang-up as processed. After that, InCall is finishing,
        // the session is ended and lasted at least one second, and the service has stopped itself.
        RunningApp.await(() -> RecentCallsManager.activeCall == null);
        assertTrue(inCall.isFinishing());
        assertTrue(call.ended);
        assertTrue(call.getDuration() >= 1);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Exactly one row is expected for the single call, read without moving the cursor first.
        // The test owns the cursor, so it closes it.
        Cursor recents = RecentCallsManager.getInstance(app.context).getRecentCallsCursor();
        assertEquals(1, recents.getCount());
        assertEquals("+12125550142", recents.getString(recents.getColumnIndex("_number")));
        // The call type is stored as the integer code of Outgoing_Offnet.
        assertEquals(CallType.Outgoing_Offnet.getCode(), recents.getInt(recents.getColumnIndex("recent_calls_call_type")));
        recents.close();
    }

    @Test
    public void failedCallsShowTheirDialogOrOfferToCallBack() {
        // the stand-in fails numbers starting 999 by their fourth digit
        assertFailureDialog("+99915551234", "The number you called can't be reached right now.");
        // Fourth digits 1, 3 and 5 each end in a dialog with its own message. Fourth digit 4,
        // below, ends in a retry screen instead.
        assertFailureDialog("+99935551234", "The number you dialed is not valid.");
        assertFailureDialog("+99955551234", "Your balance is too low for this call.");

        // Here InCall finishes and RetryCall is started in place of a dialog.
        InCall inCall = placeCall("+99945551234");
        RetryCall retry = RunningApp.startedActivity(RetryCall.class);
        assertTrue(inCall.isFinishing());
        assertEquals("Call failed", ((TextView) retry.findViewById(ViewIds.retry_call_header_solvidor)).getText().toString());
        // Answering starts CallingIntermediate with the failed number inside its ContactDetails
        // extra, and finishes the retry screen.
        retry.findViewById(ViewIds.retry_call_answer).performClick();
        Intent callBack = shadowOf(retry).getNextStartedActivity();
        assertEquals(CallingIntermediate.class.getName(), callBack.getComponent().getClassName());
        ContactLookup.ContactDetails details = (ContactLookup.ContactDetails) callBack.getSerializableExtra(CallingIntermediate.EXTRA_CONTACT_DETAILS);
        assertEquals("+99945551234", details.number);
        assertTrue(retry.isFinishing());

        // A fresh RetryCall built from the same intent tests the reject button, which finishes the
        // screen and starts nothing.
        RetryCall cancelled = Robolectric.buildActivity(RetryCall.class, retry.getIntent()).setup().get();
        cancelled.findViewById(ViewIds.retry_call_reject).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(null, shadowOf(cancelled).getNextStartedActivity());
    }

    /**
     * Follows the same three-step chain as the first test and returns InCall, which callers may
     * ignore.
     */
    private InCall placeCall(String number) {
        Intent dial = new Intent(app.context, MakeCallActivity.class).putExtra("number", number);
        Robolectric.buildActivity(MakeCallActivity.class, dial).setup();
        RunningApp.startedActivity(CallingIntermediate.class);
        return RunningApp.startedActivity(InCall.class);
    }

    private void assertFailureDialog(String number, String message) {
        // Cleared first so that a CallState_No_Calls left over from an earlier failure cannot
        // satisfy the wait for this one.
        events.clear();
        placeCall(number);
        // Once the engine reports no calls, there must be no active call, and the latest dialog
        // must be showing with the given message.
        RunningApp.await(() -> events.contains(eVoipState.CallState_No_Calls));
        assertNull(RecentCallsManager.activeCall);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(ViewIds.solvidor_dialog_message)).getText().toString());
    }
}
