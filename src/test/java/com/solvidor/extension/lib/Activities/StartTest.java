/*
 * Drives the splash screen end to end with Robolectric: each test starts a RunningApp backed by a
 * StandInServer, changes the server's state or the engine's library flag, opens SplashScreen and
 * then waits in awaitOutcome until the screen either starts another activity or shows a dialog.
 * Before any screen opens, setUp grants the notification permission and gives the phone an
 * in-service telephony state. tearDown destroys the last splash and then stops the app. The tests
 * reuse one splash field, so startSplash must close the previous screen before it builds the next
 * one.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.solvidor.VOIPManagerAndroid.VoXIPBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.call.VoXIPAPIProxy;
import app.resources.ViewIds;
import settings.AppSettings;
import standin.ServerState;
import testing.RunningApp;

/**
 * Opening the app: the real Application, then the splash screen, which checks the call engine,
 * fetches the properties from the server stand-in and hands on to the next screen or explains in
 * a dialog why it can't.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private RunningApp app;
    /**
     * The splash screen that is open now; startSplash replaces it and stop() destroys the last
     * one.
     */
    private ActivityController<SplashScreen> splash;

    @Before
    public void openTheAppsWorld() throws Exception {
        app = RunningApp.start();
        // a phone in service that has allowed notifications before
        shadowOf(app.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Handed to the shadow TelephonyManager so any read of the service state reports
        // STATE_IN_SERVICE.
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(app.context.getSystemService(TelephonyManager.class)).setServiceState(inService);
    }

    @After
    public void stop() {
        // its event receivers live in a process-wide broadcast manager
        splash.pause().stop().destroy();
        // Destroys the services that RunningApp.startedService created and stops the server.
        app.stop();
    }

    @Test
    public void newUserLandsOnOverview() {
        // startSplash returns null when a dialog appeared, so a non-null intent here means the
        // splash handed on without asking anything.
        Intent next = startSplash();
        assertEquals(Overview.class.getName(), next.getComponent().getClassName());
        // Builds the next screen from the captured intent, as the system would, so its button text
        // can be read.
        Overview overview = Robolectric.buildActivity(Overview.class, next).setup().get();
        assertEquals("Next", ((TextView) overview.findViewById(ViewIds.overview_btn_next)).getText().toString());
    }

    @Test
    public void failingPropertiesRequestOffersRetryThatFetchesAgain() {
        // With this flag set the splash shows a retry dialog and starts nothing, so startSplash
        // returns null.
        app.server.state.propertiesFailing = true;
        assertNull(startSplash());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("The app could not reach the service. Try again?", text(retry, ViewIds.solvidor_dialog_message));

        // Cleared before the click so the second fetch, made by the same splash instance,
        // succeeds.
        app.server.state.propertiesFailing = false;
        retry.findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        // awaitOutcome rather than startSplash, because the retry must happen inside the splash
        // that is already open.
        assertEquals(Overview.class.getName(), awaitOutcome().getComponent().getClassName());
    }

    @Test
    public void engineOfAnotherBuildShowsTheLibraryErrorAndGoesNoFurther() throws Exception {
        // what the bridge's library check reads after it found a build other than its own
        Field loaded = VoXIPBridge.class.getDeclaredField("voxipLibLoaded");
        // setAccessible lets the test read and write the field whatever its access modifier.
        loaded.setAccessible(true);
        VoXIPBridge bridge = VoXIPAPIProxy.getInstance().getBridge();
        // Saved so the finally block can restore it, since the bridge comes from the process-wide
        // proxy that later tests share.
        boolean wasLoaded = loaded.getBoolean(bridge);
        loaded.setBoolean(bridge, false);
        try {
            // Assigned directly instead of through startSplash; the dialog is read after a fixed
            // idle rather than after awaitOutcome.
            splash = Robolectric.buildActivity(SplashScreen.class).setup();
            RunningApp.idle(300);
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals("Call engine error", text(error, ViewIds.solvidor_dialog_title_tv_text));
            // No next activity: the splash stopped at the error dialog.
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
            // Cancelling the error dialog should finish the splash; idle(10) runs the queued
            // callbacks before isFinishing is checked.
            error.cancel();
            RunningApp.idle(10);
            assertTrue(splash.get().isFinishing());
        } finally {
            loaded.setBoolean(bridge, wasLoaded);
        }
    }

    @Test
    public void registeredUserGoesToMainOrWhereTheServersAnswerSends() {
        // Registers the StandInServer's account for MOBILE in the US, so the splash starts as a
        // registered user.
        app.registerUser(RunningApp.MOBILE, "US");
        assertEquals(Main.class.getName(), startSplash().getComponent().getClassName());
        // the properties let this device ring for incoming calls, which the server is told
        RunningApp.await(() -> Boolean.TRUE.equals(app.server.state.ringingStatus.get(RunningApp.MOBILE.substring(1))));

        // updated terms: accepted in TermsOfService's confirm mode, for the server's version
        app.server.state.tosVersion = "2";
        // A newer terms version makes the splash ask in a dialog first; the dialog's positive
        // button then starts TermsOfService.
        assertNull(startSplash());
        ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        Intent terms = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(TermsOfService.class.getName(), terms.getComponent().getClassName());
        assertEquals("2", terms.getStringExtra("version"));
        assertTrue(terms.getBooleanExtra("confirm", false));
        // Restored so the later starts in this test are not stopped by the terms dialog again.
        app.server.state.tosVersion = "1";

        // The accounts map is keyed by the account's digits, ACCOUNT.
        ServerState.Account account = app.server.state.accounts.get(RunningApp.ACCOUNT);
        account.status = "SUSPENDED";
        assertNull(startSplash());
        assertEquals("Your account is suspended. Please contact customer care.",
                text(ShadowDialog.getLatestDialog(), ViewIds.solvidor_dialog_message));
        // Restored so the next case sees an active account again.
        account.status = "ACTIVE";

        // With properties error 2 the splash shows a dialog whose positive button reads "Update
        // now".
        app.server.state.propertiesError = 2;
        assertNull(startSplash());
        assertEquals("Update now", text(ShadowDialog.getLatestDialog(), ViewIds.solvidor_dialog_btn_positive));

        // Error 3 leads to no dialog: the splash hands on to AccountValidation.
        app.server.state.propertiesError = 3;
        assertEquals(AccountValidation.class.getName(), startSplash().getComponent().getClassName());

        // the registration is void: the app's data is cleared and a restart offered
        app.server.state.propertiesError = 4;
        assertNull(startSplash());
        assertEquals("Please sign in again", text(ShadowDialog.getLatestDialog(), ViewIds.solvidor_dialog_title_tv_text));
        // The server account flag is gone after the error 4 start.
        assertFalse(AppSettings.getInstance().hasServerAccount());
    }

    /** Opens the splash screen (closing the one before) and returns the screen it hands on to, or null for a dialog. */
    private Intent startSplash() {
        // Null only before the first start in a test.
        if (splash != null) {
            splash.pause().stop().destroy();
        }
        // Without this reset, getLatestDialog in awaitOutcome could return the previous start's
        // dialog and end the wait at once.
        ShadowDialog.reset();
        splash = Robolectric.buildActivity(SplashScreen.class).setup();
        return awaitOutcome();
    }

    /**
     * Returns the intent the splash started, or null when a showing dialog ended the wait; the
     * one-element array lets the lambda store the intent. getNextStartedActivity consumes the
     * intent it returns.
     */
    private Intent awaitOutcome() {
        Intent[] next = new Intent[1];
        RunningApp.await(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return next[0];
    }

    /**
     * Reads a dialog view's text; the id must belong to a TextView in that dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
