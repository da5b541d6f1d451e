/*
 * Registers a US user, loads the properties, adds five missed calls of different caller types to
 * the server account, and runs one MissedCallsRequest. The checks cover the type each message is
 * read as, its sender, and the newest creation time.
 */
package app.missedcalls;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import preferences.PreferencesProvider;
import testing.RunningApp;

/**
 * The message server's missed calls as the app reads them: each caller type becomes its missed-call
 * type, an unknown or missing one counts as on-net.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallsResponseTest {

    private RunningApp app;

    @Before
    public void registeredUser() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        // The request needs the message server named in these properties, so they are loaded
        // before it runs.
        PreferencesProvider.getInstance().requestProperties();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void eachCallerTypeIsReadAsItsMissedCallType() throws Exception {
        app.server.state.addMissedCall(RunningApp.ACCOUNT, "15551110001", "onnet");
        app.server.state.addMissedCall(RunningApp.ACCOUNT, "15551110002", "ONNET-VDV");
        app.server.state.addMissedCall(RunningApp.ACCOUNT, "15551110003", "offnet");
        app.server.state.addMissedCall(RunningApp.ACCOUNT, "15551110004", "satellite");
        JSONObject last = app.server.state.addMissedCall(RunningApp.ACCOUNT, "15551110005", "offnet");
        // The last call's data field becomes JSON null, the case read below as a null callType.
        last.put("data", JSONObject.NULL);

        // execute() returns the response directly, so the assertions need no waiting.
        MissedCallsResponse response = (MissedCallsResponse) new MissedCallsRequest(-1).execute();

        assertEquals(5, response.messages.size());
        assertEquals(CallType.Missed_Onnet, response.messages.get(0).callType);
        assertEquals(CallType.Missed_Onnet_VDV, response.messages.get(1).callType);
        assertEquals(CallType.Missed_Offnet, response.messages.get(2).callType);
        // An unknown caller type, satellite, is read as Missed_Onnet.
        assertEquals(CallType.Missed_Onnet, response.messages.get(3).callType);
        assertEquals(null, response.messages.get(4).callType);
        // The sender is given a leading plus: 15551110001 becomes +15551110001.
        assertEquals("+15551110001", response.messages.get(0).from);
        // lastCreationTime equals the creationTime of the last call added.
        assertEquals(last.getLong("creationTime"), response.lastCreationTime);
    }
}
