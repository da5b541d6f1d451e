/*
 * Checks VoXIPReceiver's static parsing and its onReceive handling against
 * RecentCallsManager.activeCall, a static field that each test sets and @After clears. A message
 * is a JSON string whose CID decides whether it belongs to the active call. An event is an intent
 * whose "msg" extra is an eVoipState code and whose "data" extra carries that JSON.
 */
package com.solvidor.extension.lib.VoXIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.solvidor.VOIPManagerAndroid.eVoipState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;

/**
 * How the app's receiver matches engine events to the active call and keeps that call in step.
 */
@RunWith(RobolectricTestRunner.class)
public class VoXIPReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its CID "cid-1" is what marks a message as current in these tests.
     */
    private final CallSession call = new CallSession("cid-1", 0, CallType.Outgoing_Offnet, false, "Ann", "+15551112222", "", null, null, 0);

    @After
    public void noActiveCall() {
        // The field is static and shared across tests; left set, it would make a later test's
        // messages match this call.
        RecentCallsManager.activeCall = null;
    }

    @Test
    public void messagesMatchTheActiveCallByCid() {
        RecentCallsManager.activeCall = call;

        VoXIPReceiver.ParsedMessage current = VoXIPReceiver.parse("{\"CID\":\"cid-1\",\"Param\":\"State\"}");
        assertTrue(current.isCurrent);
        assertSame(call, current.call);
        assertTrue(current.isStateParam);

        // A different CID leaves call null, yet parseEventData still reads the CID and exposes it
        // as number.
        VoXIPReceiver.ParsedMessage other = VoXIPReceiver.parse("{\"CID\":\"cid-2\"}");
        assertFalse(other.isCurrent);
        assertNull(other.call);
        assertEquals("cid-2", VoXIPReceiver.parseEventData("{\"CID\":\"cid-2\"}").number);

        // Data that is not JSON parses without throwing: json is null and the message is not
        // current.
        VoXIPReceiver.ParsedMessage noData = VoXIPReceiver.parse("no data");
        assertNull(noData.json);
        assertFalse(noData.isCurrent);
    }

    @Test
    public void callStartsOnceAndStaysActiveUntilNoCallIsLeft() {
        RecentCallsManager.activeCall = call;
        VoXIPReceiver receiver = new VoXIPReceiver();

        receiver.onReceive(context, event(eVoipState.CallState_Connected, "{\"CID\":\"cid-1\",\"Param\":\"out\"}"));
        // Captured so the later unhold event can be shown not to restart the call.
        long startTime = call.startTime;
        assertTrue(call.hasStarted());
        receiver.onReceive(context, event(eVoipState.CallState_OnHold, "{\"CID\":\"cid-1\"}"));
        assertTrue(call.onHold);
        // Connected again with Param "unhold" clears onHold and leaves startTime as it was.
        receiver.onReceive(context, event(eVoipState.CallState_Connected, "{\"CID\":\"cid-1\",\"Param\":\"unhold\"}"));
        assertFalse(call.onHold);
        assertEquals(startTime, call.startTime);

        // the screens still match the end event to the call
        receiver.onReceive(context, event(eVoipState.CallState_Idle_Busy, "{\"CID\":\"cid-1\"}"));
        assertTrue(call.ended);
        assertSame(call, RecentCallsManager.activeCall);
        // Only No_Active_Calls, here with no JSON at all, clears the active call and the
        // hasVoxipActivity flag.
        receiver.onReceive(context, event(eVoipState.CallState_No_Active_Calls, "no data"));
        assertNull(RecentCallsManager.activeCall);
        assertFalse(VoXIPReceiver.hasVoxipActivity.getValue());
    }

    /**
     * The receiver reads the state code from "msg" and the JSON from "data".
     */
    private static Intent event(eVoipState state, String data) {
        return new Intent().putExtra("msg", state.getCode()).putExtra("data", data);
    }
}
