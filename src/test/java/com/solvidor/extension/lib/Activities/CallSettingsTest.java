/*
 * Exercises the call settings screen of a registered US user and the selection screens it opens.
 * Each change is checked on the test server, in AppSettings and in the rows read back. open builds
 * the screen and waits until the progress dialog of its first account refresh hides, so later
 * assertions see the server's values. row asks the adapter for a fresh view at a position, so it
 * reflects the current data rather than what is on screen. click passes that view to
 * performItemClick with positions that count the header. Choices made on the selection screens are
 * confirmed by opening the main screen again.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountManager;
import app.resources.ViewIds;
import managers.SessionTracker;
import settings.AppSettings;
import settings.AppSettings.CallingOption;
import testing.RunningApp;

/**
 * Call settings of a registered US user whose calls ring on this phone: incoming calls on and
 * off, the account refresh, the entries that hand off, and the outgoing caller ID and network.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    private RunningApp app;

    @Before
    public void registeredUser() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US").readProperties();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void incomingCallsTurnOffAfterConfirmingAndOnAtOnce() {
        CallSettingsActivity screen = open();
        ListView incoming = screen.findViewById(ViewIds.call_settings_incoming_list);
        assertTrue(incomingChecked(incoming));

        // Position 1 is the incoming calls row, because the header takes position 0.
        click(incoming, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Turning incoming calls off asks for confirmation first; turning them back on below
        // happens without a dialog.
        assertEquals("Turn off incoming calls?", text(confirm, ViewIds.solvidor_dialog_title_tv_text));
        confirm.findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        RunningApp.await(() -> !AppSettings.getInstance().isIncomingCallsEnabled());
        // The server keeps the ringing status under the key 15145550123.
        assertFalse(app.server.state.ringingStatus.get("15145550123"));
        assertFalse(incomingChecked(incoming));

        click(incoming, 1);
        RunningApp.await(() -> AppSettings.getInstance().isIncomingCallsEnabled());
        assertTrue(app.server.state.ringingStatus.get("15145550123"));
        assertTrue(incomingChecked(incoming));
    }

    @Test
    public void refusedIncomingChangeKeepsTheSettingAndCloses() {
        // With ringingStatusError set to 3, the server refuses the change and the message quotes
        // that code.
        app.server.state.ringingStatusError = 3;
        CallSettingsActivity screen = open();
        ListView incoming = screen.findViewById(ViewIds.call_settings_incoming_list);

        click(incoming, 1);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        RunningApp.await(() -> text(ShadowDialog.getLatestDialog(), ViewIds.solvidor_dialog_message).equals(
                "The server refused this change (error 3). Please try again later."));

        // After the refusal, the local setting, the server and the checkbox all stay on.
        assertTrue(AppSettings.getInstance().isIncomingCallsEnabled());
        assertTrue(app.server.state.ringingStatus.get("15145550123"));
        assertTrue(incomingChecked(incoming));
        // Acknowledging the error closes the settings screen.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        RunningApp.await(screen::isFinishing);
    }

    @Test
    public void openingReadsTheAccountsSettingsFromTheServer() {
        // another phone of the account turned the ringing off
        app.server.state.ringingStatus.put("15145550123", false);

        // Opening fetches the server value and overwrites the local setting before the rows are
        // read.
        CallSettingsActivity screen = open();

        assertFalse(AppSettings.getInstance().isIncomingCallsEnabled());
        assertFalse(incomingChecked(screen.findViewById(ViewIds.call_settings_incoming_list)));
    }

    @Test
    public void entriesAndValidationHeaderHandOff() {
        CallSettingsActivity screen = open();
        ListView incoming = screen.findViewById(ViewIds.call_settings_incoming_list);

        // When Boomerang is allowed, rows 2 and 3 are the blocked numbers and Boomerang entries.
        click(incoming, 2);
        assertEquals(BlockedNumbersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(incoming, 3);
        assertEquals(GalveDorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the user's mobile number is not validated yet
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.call_settings_wifi_registration_layout).getVisibility());
        // Phone number validation is started for a result.
        screen.findViewById(ViewIds.call_settings_validate_phone_number).performClick();
        assertEquals(PhoneNumberValidationActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withoutBoomerangOnlyIncomingAndBlockedAreListed() {
        app.server.state.properties.put("ALLOW_SELECTIVE_CALL_BACK", "false");
        app.readProperties();

        ListView incoming = open().findViewById(ViewIds.call_settings_incoming_list);

        // Without Boomerang the list holds 3 rows, the header, incoming and blocked, so Blocked is
        // the last row.
        assertEquals(3, incoming.getCount());
        assertEquals("Blocked", text(row(incoming, 2), ViewIds.call_settings_incoming_call_title));
    }

    @Test
    public void callerIdChoiceIsStoredOnTheServerAndReadBack() {
        CallSettingsActivity screen = open();
        // Row 1 of the outgoing list opens the caller ID selection.
        click(screen.findViewById(ViewIds.call_settings_outgoing_list), 1);
        Intent selection = shadowOf(screen).getNextStartedActivity();
        OutgoingCallerIdSelectionActivity callerIds = Robolectric.buildActivity(OutgoingCallerIdSelectionActivity.class, selection).setup().get();
        ListView list = callerIds.findViewById(ViewIds.outgoing_caller_id_list);
        // The first choice is the home number, showing the account.
        assertEquals("Home number", text(row(list, 0), ViewIds.outgoing_caller_id_cell_title));
        assertEquals(RunningApp.ACCOUNT, text(row(list, 0), ViewIds.outgoing_caller_id_cell_number));

        click(list, 0);
        // Picking it saves the choice to the server and closes the selection screen.
        RunningApp.await(callerIds::isFinishing);

        String device = AccountManager.getInstance().getDeviceId();
        // The server keys the caller ID by this device's ID.
        assertEquals(RunningApp.ACCOUNT, app.server.state.callerIds.get(device));
        ListView outgoing = open().findViewById(ViewIds.call_settings_outgoing_list);
        // Reopening the screen shows the stored choice as the summary of row 1.
        assertEquals("Home number", text(row(outgoing, 1), ViewIds.call_settings_outgoing_summary));
    }

    @Test
    public void networkChoiceIsStoredAndReadBackOnlyCellWithoutValidation() {
        CallSettingsActivity screen = open();
        click(screen.findViewById(ViewIds.call_settings_outgoing_list), 2);
        Intent selection = shadowOf(screen).getNextStartedActivity();
        OutgoingNetworkSelectionActivity networks = Robolectric.buildActivity(OutgoingNetworkSelectionActivity.class, selection).setup().get();
        ListView list = networks.findViewById(ViewIds.outgoing_network_selection_list);

        // Rows of the network list are indexed by CallingOption ordinal.
        click(list, CallingOption.Wifi.ordinal());
        // Wi-Fi is refused while the number is not validated: the option stays Cell and the Wi-Fi
        // row is disabled.
        assertEquals(CallingOption.Cell, AppSettings.getInstance().getCallingOption());
        assertFalse(row(list, CallingOption.Wifi.ordinal()).isEnabled());

        // as a completed phone number validation does
        SessionTracker.getInstance().getAccountData().setPhoneNumberValidated(true);
        // The same tap is accepted once the number counts as validated.
        click(list, CallingOption.Wifi.ordinal());

        assertEquals(View.VISIBLE, row(list, CallingOption.Wifi.ordinal()).findViewById(ViewIds.outgoing_network_selection_checker_image).getVisibility());
        // The Wi-Fi choice is read back through getFailSafeMode.
        assertEquals(CallingOption.Wifi, AppSettings.getInstance().getFailSafeMode());
        ListView outgoing = open().findViewById(ViewIds.call_settings_outgoing_list);
        assertEquals("Wi-Fi only", text(row(outgoing, 2), ViewIds.call_settings_outgoing_summary));
    }

    /** The screen as it stands once its account refresh has come back. */
    private static CallSettingsActivity open() {
        CallSettingsActivity screen = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
        // Precondition: opening shows a progress dialog, and the wait ends when it hides, which
        // marks the account refresh as done.
        RunningApp.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new view, so checks see the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** A tap on the row at the position (the header counts). */
    private static void click(ListView list, int position) {
        // The item ID comes from the list itself, so listeners get the same values as from a real
        // tap.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    private static boolean incomingChecked(ListView incoming) {
        // Reads the checkbox on row 1, the incoming calls row.
        return ((CheckBox) row(incoming, 1).findViewById(ViewIds.call_settings_incoming_call_checbox)).isChecked();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
