/*
 * Drives blocking and Boomerang end to end through their activities and checks each result on the
 * account record kept by the test server. Robolectric does not run started activities by itself,
 * so each next screen is built from the intent the previous one started, and results are handed
 * back by hand with receiveResult. Waits and idles on the main looper cover the asynchronous
 * server calls and list refreshes.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import app.resources.ViewIds;
import standin.ServerState;
import testing.RunningApp;

/**
 * Blocking and Boomerang, each job driven through its real screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockingTest {

    private RunningApp app;
    private ServerState.Account account;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        account = app.server.state.accounts.get(RunningApp.ACCOUNT);
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void aNumberIsBlockedAndUnblockedOnItsScreens() {
        ActivityController<BlockedNumbersActivity> controller = Robolectric.buildActivity(BlockedNumbersActivity.class).setup();
        BlockedNumbersActivity list = controller.get();
        list.findViewById(ViewIds.blocked_numbers_title_button).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddBlockedNumberActivity.class.getName(), add.getComponent().getClassName());

        // The add screen is built from the captured intent, so it gets the same extras the list
        // sent.
        AddBlockedNumberActivity screen = Robolectric.buildActivity(AddBlockedNumberActivity.class, add).setup().get();
        ((EditText) screen.findViewById(ViewIds.add_blocked_number_edit_text)).setText("212-555-0199");
        // The short idle lets the typed number be processed before add is tapped.
        RunningApp.idle(10);
        screen.findViewById(ViewIds.add_blocked_numbers_title_button).performClick();
        RunningApp.await(screen::isFinishing);
        // The server stores the number as country code plus digits.
        assertEquals(List.of("12125550199"), account.blockList);

        // Pausing and resuming the list screen makes its rows show the newly added number.
        controller.pause().resume();
        ListView rows = list.findViewById(ViewIds.blocked_numbers_list_view);
        RunningApp.idle(50);
        // The row shows the number with +1 and dashes.
        assertEquals("+1 212-555-0199", ((TextView) rows.getChildAt(0).findViewById(ViewIds.blocked_number_row_name)).getText().toString());

        rows.getChildAt(0).findViewById(ViewIds.blocked_number_unblock_button).performClick();
        RunningApp.await(account.blockList::isEmpty);
        RunningApp.idle(50);
        // A further 400 ms on the main looper lets the list settle after the removal before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, rows.getCount());  // only the footer is left
    }

    @Test
    public void boomerangIsTurnedOnAndANumberAddedAndRemoved() {
        GalveDorActivity screen = Robolectric.buildActivity(GalveDorActivity.class).setup().get();
        SwitchCompat enable = screen.findViewById(ViewIds.activity_call_turnaround_enable_switch);
        // Lets the screen's initial load finish before the switch is tapped, so the tap turns
        // Boomerang on.
        RunningApp.idle(100);
        enable.performClick();
        RunningApp.await(() -> account.boomerangOn && enable.isChecked());

        screen.findViewById(ViewIds.call_turnaround_footer_layout_add_number_button).performClick();
        // The add screen is started for a result, so its intent comes from the for-result queue.
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        GalveDorAddNumberActivity adder = Robolectric.buildActivity(GalveDorAddNumberActivity.class, add).setup().get();
        ((EditText) adder.findViewById(ViewIds.call_turnaround_add_number_edt_number)).setText("416-555-0123");
        adder.findViewById(ViewIds.add_boomrang_numbers_title_button).performClick();
        // The share offer appears as an androidx AlertDialog only once the server has accepted the
        // number.
        RunningApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Set.of("14165550123"), account.boomerangNumbers.keySet());
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The number was added. Share the Boomerang video so they know how it works.",
                ((TextView) share.findViewById(android.R.id.message)).getText().toString());
        // Declining to share finishes the add screen.
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RunningApp.idle(10);
        assertTrue(adder.isFinishing());

        // Even a canceled result makes the screen reload its list, as the wait on the adapter
        // count shows.
        shadowOf(screen).receiveResult(add, Activity.RESULT_CANCELED, null);
        ListView rows = screen.findViewById(ViewIds.activity_call_turnaround_list_view);
        // 3 adapter items is the state once the added number is loaded.
        RunningApp.await(() -> rows.getAdapter().getCount() == 3);
        RunningApp.idle(50);
        assertEquals("+1 416-555-0123", ((TextView) rows.getChildAt(0).findViewById(ViewIds.call_turnaround_item_number)).getText().toString());
        rows.getChildAt(0).findViewById(ViewIds.call_turnaround_item_remove).performClick();
        RunningApp.await(account.boomerangNumbers::isEmpty);

        TextView policy = screen.findViewById(ViewIds.call_turnaround_footer_layout_txt);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        assertEquals(FairUsePolicy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
