/*
 * Drives a live InCall screen by sending engine events through the same JNI callback bridge the
 * engine library uses, then checks what the screen shows. Setup registers a user, adds an outgoing
 * call with id cid-1 to recents, opens InCall for it and reports the call connected; every later
 * event carries that same CID. After each message the engine helper lets the app run its queued
 * work, so the views are current before any assertion. The tests cover remote hold and quality
 * display, the mute button's checked look, and the dialogs behind the Bluetooth audio route.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.util.StateSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.MobileExtension.R;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.call.VoXIPAPIProxy;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RunningApp;

/**
 * The in-call screen's reading of what the engine reports about a connected call, and its
 * Bluetooth route.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {

    private RunningApp app;
    private InCall inCall;

    @Before
    public void connectedCall() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        // The id cid-1 given to this recent call is the CID that every engine message in these
        // tests carries.
        RecentCallsManager.getInstance(app.context).insertCallNow("cid-1", CallType.Outgoing_Offnet, "+15551112222", "Ann", "", "");
        inCall = Robolectric.buildActivity(InCall.class, InCall.createIntent(app.context).putExtra("extraName", "Ann")
                .putExtra("extraNumber", "+15551112222")).setup().get();
        // Reporting the call connected means each test starts from a live call, not a dialing one.
        engine(eVoipState.CallState_Connected, "{\"CID\":\"cid-1\",\"Param\":\"out\"}");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void remoteHoldAndCallQualityShow() {
        engine(eVoipState.CallState_RemoteHold, "{\"CID\":\"cid-1\"}");
        // Remote hold replaces the call timer's text with the hold label.
        assertEquals("On hold", ((TextView) inCall.findViewById(ViewIds.in_call_tv_time)).getText().toString());

        ImageView indicator = inCall.findViewById(ViewIds.in_call_quality_indicator);
        TextView message = inCall.findViewById(ViewIds.in_call_quality_message);
        engine(eVoipState.CallState_Quality, "{\"CID\":\"cid-1\",\"CalculatedQuality\":\"CallQualityPoor\"}");
        // A named CalculatedQuality picks the indicator drawable directly, with no jitter figure
        // involved.
        assertEquals(R.drawable.ic_quality_indicator_poor, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        // jitter under 20 is good, under 30 average
        engine(eVoipState.CallState_Quality, "{\"CID\":\"cid-1\",\"Jitter\":19}");
        // Jitter 19 is below 20, so both the indicator and the message read good.
        assertEquals(R.drawable.ic_quality_indicator_good, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals("Good call quality", message.getText().toString());
        // Monitoring is switched on just before a reading that is not good, so the assertion after
        // it shows that this reading clears the flag.
        AppSettings.getInstance().setCallMonitoring(true);
        // 20 fails the under-20 test but passes under-30, so the message drops to average.
        engine(eVoipState.CallState_Quality, "{\"CID\":\"cid-1\",\"Jitter\":20}");
        assertEquals("Average call quality", message.getText().toString());
        // a call that was not good all through doesn't count toward the rating prompt
        assertFalse(AppSettings.getInstance().isCallMonitoring());
        // a named quality stands without a jitter value: the last one doesn't overwrite it
        engine(eVoipState.CallState_Quality, "{\"CID\":\"cid-1\",\"CalculatedQuality\":\"CallQualityGood\"}");
        assertEquals("Good call quality", message.getText().toString());
    }

    @Test
    public void muteLooksCheckedWhileTheCallIsMuted() {
        TextView mute = inCall.findViewById(ViewIds.in_call_tv_mute);
        engine(eVoipState.CallState_MuteOn, "{\"CID\":\"cid-1\"}");
        // The mute button's background drawable state is checked for state_checked while muted,
        // then again after mute is turned off.
        assertTrue(StateSet.stateSetMatches(new int[] {android.R.attr.state_checked}, mute.getBackground().getState()));
        engine(eVoipState.CallState_MuteOff, "{\"CID\":\"cid-1\"}");
        assertFalse(StateSet.stateSetMatches(new int[] {android.R.attr.state_checked}, mute.getBackground().getState()));
    }

    @Test
    public void bluetoothRouteAsksToTurnOnOrConnectBluetooth() {
        // Permission is granted first, so the Bluetooth choice reaches the adapter-state checks.
        shadowOf(app.context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // The media button opens the route choices before the Bluetooth entry is clicked.
        inCall.findViewById(ViewIds.in_call_tv_media).performClick();
        inCall.findViewById(ViewIds.in_call_media_bluetooth).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bluetooth is off. Turn it on?", ((TextView) dialog.findViewById(ViewIds.solvidor_dialog_message)).getText().toString());
        dialog.findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        // Confirming the dialog opens the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(inCall).getNextStartedActivity().getAction());

        // With the adapter on but no device connected, the same click shows a different prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        inCall.findViewById(ViewIds.in_call_media_bluetooth).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the newest dialog, and isShowing confirms that this second
        // prompt is on screen.
        assertTrue(dialog.isShowing());
        assertEquals("No Bluetooth device is connected. Connect one?",
                ((TextView) dialog.findViewById(ViewIds.solvidor_dialog_message)).getText().toString());
    }

    /** The engine reports the event, as the engine library does through the bridge. */
    private static void engine(eVoipState state, String data) {
        // The state code and its JSON payload go in through the bridge's callback object, the same
        // entry point the engine library uses.
        VoXIPAPIProxy.getInstance().getBridge().GetJNIVoXIPCallBack().SendMessage(state.getCode(), data);
        // Runs the app's pending work so the event's effect on the views is in place when the
        // caller asserts.
        RunningApp.idle(20);
    }
}
