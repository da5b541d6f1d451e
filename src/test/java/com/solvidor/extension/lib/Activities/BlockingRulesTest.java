/*
 * Checks the rules around call blocking and Boomerang through their activities, the two
 * BlockedNumbersManager singletons and the test server. The rules covered are local number checks,
 * persistence across a restart, the text for each server error code, server refusals as shown on
 * screen, and the feature gates. startApp registers a US user and keeps that user's server
 * account, so tests can seed and inspect its blockList, boomerangNumbers and boomerangOn. A server
 * property takes effect only after PreferencesProvider rereads it, which setProperty bundles.
 * blockRefusal and boomerangRefusal each drive one add attempt and tell the resulting dialog apart
 * from those already shown.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.blocking.BlockedNumbersManager;
import app.calls2.CallResultCode;
import app.resources.ViewIds;
import preferences.PreferencesProvider;
import standin.ServerState;
import testing.RunningApp;

/**
 * The rules blocking and Boomerang rest on: numbers checked before they are sent, the lists kept
 * across restarts, each server refusal shown with its message, and the feature gates.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockingRulesTest {

    private RunningApp running;
    /**
     * The registered user's record on the server. Writes made here reach the app only through its
     * next fetch.
     */
    private ServerState.Account account;

    @Before
    public void startApp() throws Exception {
        running = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        account = running.server.state.accounts.get(RunningApp.ACCOUNT);
    }

    @After
    public void stopApp() {
        running.stop();
    }

    @Test
    public void aNumberIsCheckedBeforeItIsSent() {
        GalveDorAddNumberActivity boomerang = Robolectric.buildActivity(GalveDorAddNumberActivity.class).setup().get();
        EditText field = boomerang.findViewById(ViewIds.call_turnaround_add_number_edt_number);
        // The add button follows the field: 12-3 leaves it disabled, and 12-34 enables it.
        field.setText("12-3");
        assertFalse(boomerang.findViewById(ViewIds.add_boomrang_numbers_title_button).isEnabled());
        field.setText("12-34");
        assertTrue(boomerang.findViewById(ViewIds.add_boomrang_numbers_title_button).isEnabled());

        AddBlockedNumberActivity block = Robolectric.buildActivity(AddBlockedNumberActivity.class).setup().get();
        // Tapping add with an empty field sends nothing: after 100 ms no dialog has appeared and
        // the screen stays open.
        block.findViewById(ViewIds.add_blocked_numbers_title_button).performClick();
        RunningApp.idle(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(block.isFinishing());
    }

    @Test
    public void theListsAreKeptAcrossRestarts() {
        // One number is blocked through the app and one is placed straight on the server and then
        // fetched, so both lists are filled before the restart.
        BlockedNumbersManager.getInstance().addBlockedNumbers(new String[] {"212-555-0199"});
        account.boomerangNumbers.put("14165550123", "Mom");
        app.galvedor.BlockedNumbersManager.getInstance().fetchNumbers();
        // Both lists fill asynchronously, so the wait covers both before the app stops.
        RunningApp.await(() -> !app.galvedor.BlockedNumbersManager.getInstance().getNumbers().isEmpty()
                && !BlockedNumbersManager.getInstance().getBlockedNumbers().isEmpty());
        // After the stop, the managers are reinitialised from the context, so the assertions check
        // what they read back.
        running.stop();

        // as the Application sets them up at the next start
        BlockedNumbersManager.initialize(running.context);
        app.galvedor.BlockedNumbersManager.init(running.context);
        // The blocked number is kept with country code 1 and digits only: 212-555-0199 becomes
        // 12125550199. The lookup still matches the differently formatted (212) 555-0199.
        assertEquals(List.of("12125550199"), BlockedNumbersManager.getInstance().getBlockedNumbers());
        assertTrue(BlockedNumbersManager.getInstance().isNumberBlocked("(212) 555-0199"));
        assertEquals(List.of("14165550123"), app.galvedor.BlockedNumbersManager.getInstance().getNumbers());
    }

    @Test
    public void eachServerErrorCodeHasItsMessage() {
        // The limit is set to 3 first because the err_2 text of the Boomerang codes embeds it.
        running.server.state.properties.put("SELECTIVE_CALL_BACK_LIMIT", "3");
        PreferencesProvider.getInstance().requestProperties();
        Map<String, String> messages = Map.ofEntries(
                Map.entry("selectivecallblock_err_1", "This number cannot be blocked."),
                Map.entry("selectivecallblock_err_2", "You have reached the maximum number of blocked numbers."),
                Map.entry("selectivecallblock_err_3", "This is not a valid phone number."),
                Map.entry("selectivecallback_err_1", "This is not a valid phone number."),
                Map.entry("selectivecallback_err_2", "You can have at most 3 Boomerang numbers."),
                Map.entry("selectivecallback_err_3", "Boomerang does not serve numbers of this country."),
                Map.entry("selectivecallback_err_4", "This number is on your blocked list."),
                Map.entry("selectivecallback_err_5", "Numbers of this service cannot be added to Boomerang."),
                Map.entry("selectivecallback_err_6", "Your account is suspended."),
                Map.entry("selectivecallback_err_7", "This number is already on your Boomerang list."),
                Map.entry("selectivecallback_err_8", "No internet connection."));
        // The code is passed as the assertion message, so a failure names the server code that
        // broke.
        messages.forEach((code, message) -> assertEquals(code, message, CallResultCode.fromServerCode(code).getMessage()));
    }

    @Test
    public void theServerRefusalsReachTheScreens() {
        // The server refuses 911 with the same text as selectivecallblock_err_1.
        assertEquals("This number cannot be blocked.", blockRefusal("911"));
        // A block list limit of 0 makes any further block exceed the maximum.
        running.server.state.blockListLimit = 0;
        assertEquals("You have reached the maximum number of blocked numbers.", blockRefusal("212-555-0199"));

        account.boomerangNumbers.put("14165550123", "Mom");
        // A duplicate Boomerang number gets the err_7 text plus an offer to share the video.
        assertEquals("This number is already on your Boomerang list. Share the Boomerang video with them?", boomerangRefusal("416-555-0123"));
        assertEquals("Boomerang does not serve numbers of this country.", boomerangRefusal("+44 20 7123 4567"));
        running.server.state.properties.put("SELECTIVE_CALL_BACK_LIMIT", "1");
        PreferencesProvider.getInstance().requestProperties();
        // The limit in this message comes from SELECTIVE_CALL_BACK_LIMIT once properties are
        // reread.
        assertEquals("You can have at most 1 Boomerang numbers.", boomerangRefusal("212-555-0199"));

        // a session the server no longer knows: the app signs out and the screen shows nothing
        running.server.state.devices.clear();
        assertNull(blockRefusal("212-555-0199"));
    }

    @Test
    public void theFeatureGatesTurnBlockingAndBoomerangOff() {
        setProperty("ALLOW_SELECTIVE_CALL_BLOCK", "true");
        // The server allowing blocking is not enough. The manager stays disabled until the local
        // call_block_mode preference is written below.
        assertFalse(BlockedNumbersManager.getInstance().isSelectiveCallBlockEnabled());
        BlockedNumbersActivity list = Robolectric.buildActivity(BlockedNumbersActivity.class).setup().get();
        list.findViewById(ViewIds.blocked_numbers_title_button).performClick();
        // With blocking disabled, tapping add shows this dialog instead of starting the add
        // screen.
        assertEquals("Call blocking is not available for your account.", message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(list).getNextStartedActivity());
        // Adding through the manager while it is disabled sends nothing: after 200 ms the server
        // list is still empty.
        BlockedNumbersManager.getInstance().addBlockedNumbers(new String[] {"212-555-0199"});
        RunningApp.idle(200);
        assertTrue(account.blockList.isEmpty());

        // commit writes synchronously, so the preference is in place before the check on the next
        // line.
        running.context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("call_block_mode", "yes").commit();
        assertTrue(BlockedNumbersManager.getInstance().isSelectiveCallBlockEnabled());

        account.boomerangOn = true;
        // Boomerang is on for the account, but the server property turns it off, so the fetch and
        // add that follow must not reach the account's list.
        setProperty("ALLOW_SELECTIVE_CALL_BACK", "false");
        app.galvedor.BlockedNumbersManager boomerang = app.galvedor.BlockedNumbersManager.getInstance();
        boomerang.fetchNumbers();
        // The names array runs in parallel to the numbers array, here with one null name for the
        // one number.
        boomerang.addNumbers(new String[] {"416-555-0123"}, new String[] {null});
        RunningApp.idle(200);
        assertFalse(boomerang.isEnabled());
        assertTrue(account.boomerangNumbers.isEmpty());
    }

    /**
     * Writes a server property and then has the app reread all properties, so the next check sees
     * the new value.
     */
    private void setProperty(String name, String value) {
        running.server.state.properties.put(name, value);
        PreferencesProvider.getInstance().requestProperties();
    }

    /** Types the number on the block screen and adds it; the message shown, null for none. */
    private String blockRefusal(String number) {
        AddBlockedNumberActivity screen = Robolectric.buildActivity(AddBlockedNumberActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.add_blocked_number_edit_text)).setText(number);
        // Idles 10 ms after typing, so the field change is processed before the add tap.
        RunningApp.idle(10);
        // The dialog that was latest before the tap is kept, so an old dialog is never mistaken
        // for a reply.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(ViewIds.add_blocked_numbers_title_button).performClick();
        // The latest dialog right after the tap is taken as the progress dialog, and the outcome
        // is known once it hides.
        Dialog progress = ShadowDialog.getLatestDialog();
        RunningApp.await(() -> !progress.isShowing());
        assertFalse(screen.isFinishing());
        Dialog shown = ShadowDialog.getLatestDialog();
        // If the latest dialog is still the progress one or the earlier one, no message was shown,
        // and null is returned.
        return shown == progress || shown == before ? null : message(shown);
    }

    /** Types the number on the Boomerang screen and adds it; the message shown. */
    private String boomerangRefusal(String number) {
        GalveDorAddNumberActivity screen = Robolectric.buildActivity(GalveDorAddNumberActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.call_turnaround_add_number_edt_number)).setText(number);
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(ViewIds.add_boomrang_numbers_title_button).performClick();
        // Waits for a new androidx AlertDialog, which skips any other dialog shown in the
        // meantime.
        RunningApp.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        return message(ShadowDialog.getLatestDialog());
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(ViewIds.solvidor_dialog_message);
        // Custom dialogs carry solvidor_dialog_message; platform-style alert dialogs fall back to
        // android.R.id.message.
        return (text != null ? text : (TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
