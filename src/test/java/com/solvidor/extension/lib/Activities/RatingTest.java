/*
 * Checks when the rate-the-app prompt appears and what its buttons change, for a registered user.
 * The first test plays calls through the engine callback and watches for Rating being started. The
 * call helper inserts a recents row, sends Connected, lets time pass, sends Idle and
 * No_Active_Calls, and then waits for activeCall to clear. The second test opens Rating directly,
 * presses each dialog button, and reads shouldShowRating after each press.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.solvidor.VOIPManagerAndroid.VoXIPBridge;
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
import preferences.PreferencesProvider;
import settings.AppSettings;
import testing.RunningApp;

/**
 * The prompt to rate the app: when calls bring it up, and what its buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private RunningApp app;

    @Before
    public void registeredUser() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void everyThirdLongGoodCallAsksForARating() {
        // the server's properties, read at the start, count a call from 0 minutes on as long
        app.server.state.properties.put("RATER_QUALITY_CALL_DURATION", "0");
        // Requests the properties again so that the value just put on the server is the one in
        // force.
        PreferencesProvider.getInstance().requestProperties();
        // the in-call screen watches the quality; no report spoils it
        AppSettings.getInstance().setCallMonitoring(true);
        // Calls 1 and 2 last 1100 ms; call 3 lasts 0 ms, and nothing has started after it, so the
        // 0 ms call does not count. Call 4, at 1100 ms, brings up Rating.
        call("cid-1", 1100);
        call("cid-2", 1100);
        call("cid-3", 0);
        // Null means none of the first three calls started any activity from the application
        // context.
        assertNull(shadowOf(app.context).getNextStartedActivity());

        call("cid-4", 1100);
        assertEquals(Rating.class.getName(), shadowOf(app.context).getNextStartedActivity().getComponent().getClassName());
        // Showing the prompt resets the good-call counter to 0.
        assertEquals(0, AppSettings.getInstance().getGoodCallsCounter());
    }

    @Test
    public void ratingButtonsRateLaterOrNever() {
        Dialog prompt = prompt();
        // The negative button closes the prompt but leaves shouldShowRating true.
        prompt.findViewById(ViewIds.solvidor_dialog_btn_negative).performClick();
        assertTrue(AppSettings.getInstance().shouldShowRating());

        Rating rating = Robolectric.setupActivity(Rating.class);
        // The neutral button turns shouldShowRating off, starts an ACTION_VIEW intent and finishes
        // Rating.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_btn_neutral).performClick();
        assertFalse(AppSettings.getInstance().shouldShowRating());
        assertEquals(Intent.ACTION_VIEW, shadowOf(rating).getNextStartedActivity().getAction());
        assertTrue(rating.isFinishing());

        // Set back to true so that the positive button's own effect, turning it off, can be seen.
        AppSettings.getInstance().setShouldShowRating(true);
        prompt().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        assertFalse(AppSettings.getInstance().shouldShowRating());
    }

    /**
     * Starts Rating on its own and returns the dialog it shows, taken as the latest dialog
     * Robolectric recorded.
     */
    private static Dialog prompt() {
        Robolectric.setupActivity(Rating.class);
        return ShadowDialog.getLatestDialog();
    }

    /** An outgoing call that the engine connects and, the given milliseconds later, ends. */
    private void call(String cid, long millis) {
        // The recents row is inserted before the engine reports the call, under the same cid that
        // the JSON messages carry.
        RecentCallsManager.getInstance(app.context).insertCallNow(cid, CallType.Outgoing_Offnet, "+15551112222", "Ann", "", "");
        VoXIPBridge.JNIVoXIPCallBack engine = VoXIPAPIProxy.getInstance().getBridge().GetJNIVoXIPCallBack();
        // Messages go straight into the JNI callback, with a JSON payload naming the cid.
        engine.SendMessage(eVoipState.CallState_Connected.getCode(), "{\"CID\":\"" + cid + "\",\"Param\":\"out\"}");
        // The idle time between Connected and Idle sets how long the call lasted.
        RunningApp.idle(millis);
        engine.SendMessage(eVoipState.CallState_Idle.getCode(), "{\"CID\":\"" + cid + "\"}");
        // After Idle for this cid comes the no-active-calls state, and the helper returns only
        // once activeCall has been cleared.
        engine.SendMessage(eVoipState.CallState_No_Active_Calls.getCode());
        RunningApp.await(() -> RecentCallsManager.activeCall == null);
    }
}
