/*
 * Drives the connecting screen through its checks before a call, using the server state in
 * app.server. Setup registers a US user on a connected mobile network. Each test may then change
 * the network, the calling option in AppSettings or the server state before dialing through
 * call(). It then waits in assertDialog for the expected message. Finally it inspects the server's
 * recorded call set-ups or the next activity started on the app context. stop() ends the
 * RunningApp started in setup.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.PhoneUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.resources.ContactLookup;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RunningApp;

/**
 * The connecting screen's checks before a call: the network and calling option, and the call
 * set-up the server refuses. The call permission is granted, the microphone one not, so no call
 * is placed over the network.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingIntermediateTest {

    private RunningApp app;
    private ConnectivityManager connectivity;

    @Before
    public void registeredUserOnMobileData() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        // The grant list leaves out RECORD_AUDIO, which IncomingCallTest's setup does grant.
        shadowOf(app.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network is the default, so the Wi-Fi-only test sees mobile data
        // and the no-internet test has to clear it itself.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void withoutInternetNoCallIsSetUp() {
        // A null active network is read as no connection; the empty callInits list shows the check
        // comes before any call set-up request reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        call("2125550142");
        assertDialog("No internet connection.");
        assertTrue(app.server.state.callInits.isEmpty());
    }

    @Test
    public void wifiOnlyOptionOnMobileDataOffersTheNetworkChoice() {
        AppSettings.getInstance().setCallingOption(AppSettings.CallingOption.Wifi);
        CallingIntermediate screen = call("2125550142");
        Dialog dialog = assertDialog("Your calling option allows calls over Wi-Fi only. Change the calling network?");

        // The neutral button is the network choice: it starts OutgoingNetworkSelectionActivity and
        // finishes the connecting screen, both checked below.
        dialog.findViewById(ViewIds.solvidor_dialog_btn_neutral).performClick();
        assertEquals(OutgoingNetworkSelectionActivity.class.getName(), shadowOf(app.context).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cellularOptionDialsTheAccessNumberOrTheNumberItself() {
        AppSettings.getInstance().setCallingOption(AppSettings.CallingOption.Cell);
        call("2125550142");
        assertDialog("Calls go over the cellular network. The next screen asks for the phone permission.")
                .findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        // By default the phone call dials the server's access number, not the destination; the tel
        // data's scheme-specific part is the dialed number.
        assertEquals(app.server.state.accessNumber, nativeCall().getData().getSchemeSpecificPart());

        // the server may ask for the phone's own dialer to call the number
        app.server.state.useNativeDialer = true;
        call("2125550142");
        assertDialog("Calls go over the cellular network. The next screen asks for the phone permission.")
                .findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        // With useNativeDialer set, the destination itself is dialed in international form with
        // the US code: 2125550142 becomes +12125550142.
        assertEquals("+12125550142", nativeCall().getData().getSchemeSpecificPart());
    }

    @Test
    public void callSetUpRefusalsShowTheirDialogs() {
        AppSettings.getInstance().setCallingOption(AppSettings.CallingOption.Wifi_3g);
        // The blocked entry holds the number with the leading country code 1 and no plus, the form
        // 2125550142 reaches the server in.
        app.server.state.blockedDestinations.add("12125550142");
        call("2125550142");
        assertDialog("Calls to this number are blocked.");

        // Each refusal opens a new connecting screen, and assertDialog reads only the latest
        // dialog, so the earlier message doesn't satisfy this wait.
        call(RunningApp.ACCOUNT);
        assertDialog("You can't call your own access number.");

        app.server.state.accounts.get(RunningApp.ACCOUNT).status = "SUSPENDED";
        // A number other than the blocked one, so only the suspension can cause this refusal.
        call("2125550143");
        assertDialog("Your account is suspended. Please contact customer care.");

        // With no devices on the server, the screen shows no dialog; it finishes and sends the
        // user to AccountValidation.
        app.server.state.devices.clear();
        CallingIntermediate screen = call("2125550143");
        RunningApp.await(screen::isFinishing);
        assertEquals(AccountValidation.class.getName(), shadowOf(app.context).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts the screen from a bare Activity with the number as both name and number of a Regular
     * contact, and returns the CallingIntermediate that RunningApp reports as started.
     */
    private CallingIntermediate call(String number) {
        CallingIntermediate.startCallIntermediate(Robolectric.setupActivity(Activity.class),
                new ContactLookup.ContactDetails(number, number, "", ""), PhoneUtils.eNumberType.Regular);
        return RunningApp.startedActivity(CallingIntermediate.class);
    }

    private Intent nativeCall() {
        // A one-element array lets the lambda keep the intent it found, since captured locals must
        // be effectively final; each poll takes one started intent off the queue, so non-call
        // starts are skipped until an ACTION_CALL appears.
        Intent[] started = new Intent[1];
        RunningApp.await(() -> (started[0] = shadowOf(app.context).getNextStartedActivity()) != null
                && Intent.ACTION_CALL.equals(started[0].getAction()));
        return started[0];
    }

    private static Dialog assertDialog(String message) {
        // Polls until the latest dialog is showing with exactly this message; a showing dialog
        // with another text keeps it waiting.
        RunningApp.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(ViewIds.solvidor_dialog_message)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }
}
