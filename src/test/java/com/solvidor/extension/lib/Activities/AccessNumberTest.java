/*
 * Robolectric tests of a Canadian account's access number: first setup, the settings screen, the
 * pre-call reminder, the city search, and an expired session. Robolectric only records started
 * activities, so each test builds the next screen from the recorded intent itself. returnTo passes
 * a finished screen's result back to the screen that started it. After each step, the server
 * account's accessCity and accessNumber and the AppSettings values are checked.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import account.AccountManager;
import app.calls2.AccessNumberManager;
import app.resources.ViewIds;
import settings.AppSettings;
import settings.AppSettings.CallingOption;
import standin.ServerState;
import testing.RunningApp;

/**
 * A Canadian account's local access number: set up after registration, viewed and changed from the
 * settings, and the reminder before a call, through the real screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessNumberTest {

    private RunningApp app;
    private ServerState.Account account;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        account = app.server.state.accounts.get(RunningApp.ACCOUNT);
        // The region is set on the server account before registering, so the registration sees a
        // CA account.
        account.region = "CA";
        app.registerUser(RunningApp.MOBILE, "CA");
        // as AccountValidation leaves a Canadian account: voice waits for the access number
        AccountManager.getInstance().setRegistered(false);
        // one manager a process: this test's app starts with none
        ReflectionHelpers.setStaticField(AccessNumberManager.class, "instance", null);
        // init runs on the cleared field, so this test's manager uses this app's context.
        AccessNumberManager.init(app.context);
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void theAccessNumberIsSetUpAfterRegistration() {
        AccessNumberOverview overview = Robolectric.buildActivity(AccessNumberOverview.class).setup().get();
        overview.findViewById(ViewIds.access_number_overview_btn_next).performClick();
        // The list is awaited rather than read at once, because the next button starts it only
        // after the click's work completes.
        RunningApp.await(() -> shadowOf(overview).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult list = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(AccessNumberListActivity.class.getName(), list.intent.getComponent().getClassName());
        // Picking Toronto finishes the list. returnTo passes its result to the overview, which
        // then starts AccessNumberSelected.
        returnTo(overview, list, pickCity(list.intent, "Toronto"));

        ShadowActivity.IntentForResult selected = shadowOf(overview).getNextStartedActivityForResult();
        AccessNumberSelected selection = Robolectric.buildActivity(AccessNumberSelected.class, selected.intent).setup().get();
        assertEquals("14165550100", text(selection, ViewIds.access_number_selected_number_tv));
        selection.findViewById(ViewIds.access_number_selected_btn_next).performClick();
        RunningApp.await(() -> shadowOf(selection).peekNextStartedActivityForResult() != null);
        // Clicking next stores the choice on the server and in AppSettings, and the registered
        // flag that startApp cleared becomes true again.
        assertEquals("Toronto", account.accessCity);
        assertEquals("14165550100", AppSettings.getInstance().getAccessNumber());
        assertTrue(AccountManager.getInstance().isRegistered());

        ShadowActivity.IntentForResult confirmation = shadowOf(selection).getNextStartedActivityForResult();
        AccessNumberConfirmation confirm = Robolectric.buildActivity(AccessNumberConfirmation.class, confirmation.intent).setup().get();
        assertEquals("Toronto", text(confirm, ViewIds.access_number_confirmation_city_tv));
        confirm.findViewById(ViewIds.access_number_confirmation_next_btn).performClick();
        // Results are passed back in reverse order: the confirmation to the selection, then the
        // selection to the overview. The overview then ends with RESULT_OK.
        returnTo(selection, confirmation, confirm);
        returnTo(overview, selected, selection);
        assertEquals(Activity.RESULT_OK, shadowOf(overview).getResultCode());
        assertTrue(overview.isFinishing());
    }

    @Test
    public void theSettingsShowTheAccessNumberAndChangeIt() {
        // For this account, the settings launch intent resolves to the Canadian screen.
        assertEquals(SettingsCanada.class.getName(), Settings.createLaunchIntent(app.context).getComponent().getClassName());
        AppSettings.getInstance().setCaNumber("15145550100");
        AppSettings.getInstance().setCaCity("Montreal");
        LocalAccessNumber screen = Robolectric.buildActivity(LocalAccessNumber.class).setup().get();
        assertEquals("15145550100", text(screen, ViewIds.local_access_number_number_tv));
        // The city list must be loaded before the list opens, since pickCity looks only among the
        // rows it shows.
        RunningApp.await(() -> !AccessNumberManager.getInstance(app.context).getAccessNumberList().isEmpty());

        screen.findViewById(ViewIds.local_access_number_details_layout).performClick();
        ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        returnTo(screen, list, pickCity(list.intent, "Ottawa"));
        // The city text changes only after the change completes, and the number shown then becomes
        // Ottawa's.
        RunningApp.await(() -> "Ottawa".equals(text(screen, ViewIds.local_access_number_city_tv)));
        assertEquals("16135550100", text(screen, ViewIds.local_access_number_number_tv));
        assertEquals("16135550100", account.accessNumber);
    }

    @Test
    public void theReminderBeforeACallCallsOrChangesTheNumber() {
        AppSettings.getInstance().setCaNumber("15145550100");
        AppSettings.getInstance().setCaCity("Montreal");
        MakeCallCanadaActivity call = startCall();
        ShadowActivity.IntentForResult reminding = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(LocalAccessNumberReminder.class.getName(), reminding.intent.getComponent().getClassName());

        LocalAccessNumberReminder reminder = Robolectric.buildActivity(LocalAccessNumberReminder.class, reminding.intent).setup().get();
        assertEquals("Montreal", text(reminder, ViewIds.local_access_number_reminder_city));
        RunningApp.await(() -> !AccessNumberManager.getInstance(app.context).getAccessNumberList().isEmpty());
        reminder.findViewById(ViewIds.local_access_number_reminder_change_button).performClick();
        ShadowActivity.IntentForResult list = shadowOf(reminder).getNextStartedActivityForResult();
        returnTo(reminder, list, pickCity(list.intent, "Vancouver"));
        RunningApp.await(() -> shadowOf(reminder).peekNextStartedActivityForResult() != null);
        assertEquals("Vancouver", account.accessCity);

        ShadowActivity.IntentForResult confirming = shadowOf(reminder).getNextStartedActivityForResult();
        LocalAccessNumberReminderConfirmation confirm = Robolectric.buildActivity(LocalAccessNumberReminderConfirmation.class, confirming.intent).setup().get();
        assertEquals("16045550100", text(confirm, ViewIds.local_access_number_reminder_confirmation_number));
        confirm.findViewById(ViewIds.local_access_number_reminder_confirmation_cancel_button).performClick();
        returnTo(reminder, confirming, confirm);
        // The default of true means the assert fails if place_call is missing; cancelling sets it
        // to false.
        assertFalse(shadowOf(reminder).getResultIntent().getBooleanExtra("place_call", true));
        // A result without place_call finishes the call screen.
        returnTo(call, reminding, reminder);
        assertTrue(call.isFinishing());

        // A second reminder is built from the same recorded intent to test the other choice.
        LocalAccessNumberReminder again = Robolectric.buildActivity(LocalAccessNumberReminder.class, reminding.intent).setup().get();
        again.findViewById(ViewIds.local_access_number_reminder_checkbox).performClick();
        again.findViewById(ViewIds.local_access_number_reminder_call_button).performClick();
        // Here the default is false, so place_call must be present and true; the ticked checkbox
        // also turned the reminder off in AppSettings.
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("place_call", false));
        assertFalse(AppSettings.getInstance().isReminderEnabled());
    }

    @Test
    public void theCitySearchKeepsTheCitiesThatMatch() {
        // The list is fetched with a null argument, and the server offers five cities.
        AccessNumberManager.getInstance(app.context).fetchAccessNumbers(null);
        RunningApp.await(() -> !AccessNumberManager.getInstance(app.context).getAccessNumberList().isEmpty());
        AccessNumberListActivity cities = Robolectric.buildActivity(AccessNumberListActivity.class).setup().get();
        ListView list = cities.findViewById(ViewIds.access_number_list_cities_list_view);
        assertEquals(5, list.getCount());

        ((EditText) cities.findViewById(ViewIds.inputSearch)).setText("tor");
        // idle lets the filter apply before the rows are counted.
        RunningApp.idle(50);
        assertEquals(1, list.getCount());
        assertEquals("Toronto", cityAt(list, 0));
        ((EditText) cities.findViewById(ViewIds.inputSearch)).setText("Mon");
        RunningApp.idle(50);
        assertEquals("Montreal", cityAt(list, 0));
        ((EditText) cities.findViewById(ViewIds.inputSearch)).setText("");
        // Empty search text brings all five cities back.
        RunningApp.idle(50);
        assertEquals(5, list.getCount());
    }

    @Test
    public void theReminderDependsOnTheCallingOptionAndTheNetwork() {
        // Cell shows the reminder even on Wi-Fi; Wifi and Wifi_3g never show it; Wifi_cell shows
        // it only on mobile data. With the prompt disabled, even Cell on mobile shows nothing.
        assertEquals(true, reminderShown(CallingOption.Cell, ConnectivityManager.TYPE_WIFI));
        assertEquals(false, reminderShown(CallingOption.Wifi, ConnectivityManager.TYPE_MOBILE));
        assertEquals(false, reminderShown(CallingOption.Wifi_3g, ConnectivityManager.TYPE_MOBILE));
        assertEquals(false, reminderShown(CallingOption.Wifi_cell, ConnectivityManager.TYPE_WIFI));
        assertEquals(true, reminderShown(CallingOption.Wifi_cell, ConnectivityManager.TYPE_MOBILE));
        AppSettings.getInstance().setAccessNumberPromptEnabled(false);
        assertEquals(false, reminderShown(CallingOption.Cell, ConnectivityManager.TYPE_MOBILE));
    }

    @Test
    public void anExpiredSessionResetsTheAppAndAsksToRegisterAgain() {
        app.server.state.extensions.clear();
        // The city is set so the empty value below proves the reset cleared it.
        AppSettings.getInstance().setCaCity("Montreal");
        AccessNumberOverview overview = Robolectric.buildActivity(AccessNumberOverview.class).setup().get();
        // With the server's extensions cleared, opening the overview ends in the reset dialog;
        // await polls until the dialog exists.
        RunningApp.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog reset = ShadowDialog.getLatestDialog();
        assertEquals("Your session is no longer valid. The app will restart.", ((TextView) reset.findViewById(ViewIds.solvidor_dialog_message)).getText().toString());
        assertEquals("", AppSettings.getInstance().getAccessNumberCity());

        reset.findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        assertEquals(2, shadowOf(overview).getResultCode());
        assertTrue(overview.isFinishing());
    }

    private boolean reminderShown(CallingOption option, int network) {
        // Sets the calling option and a connected active network of the given type, starts a call,
        // and reports whether any recorded for-result start was the reminder.
        AppSettings.getInstance().setCallingOption(option);
        ConnectivityManager manager = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                network, 0, true, NetworkInfo.State.CONNECTED));
        MakeCallCanadaActivity call = startCall();
        boolean shown = false;
        // Drains every recorded start until none is left, so the answer does not depend on their
        // order.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(call).getNextStartedActivityForResult()) != null; ) {
            shown |= LocalAccessNumberReminder.class.getName().equals(next.intent.getComponent().getClassName());
        }
        return shown;
    }

    /** A call as the dialer starts it: MakeCallActivity, which a Canadian account gets as its Canadian variant. */
    private MakeCallCanadaActivity startCall() {
        Activity dialer = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity stands as the dialer; the number is given formatted as the user would
        // type it.
        MakeCallActivity.launch(dialer, null, "(416) 555-0199");
        Intent intent = shadowOf(dialer).getNextStartedActivityForResult().intent;
        assertEquals(MakeCallCanadaActivity.class.getName(), intent.getComponent().getClassName());
        // Only onCreate runs, which is enough for the call screen to record its reminder start.
        return Robolectric.buildActivity(MakeCallCanadaActivity.class, intent).create().get();
    }

    /** Opens the city list and taps the city. */
    private AccessNumberListActivity pickCity(Intent open, String city) {
        AccessNumberListActivity cities = Robolectric.buildActivity(AccessNumberListActivity.class, open).setup().get();
        ListView list = cities.findViewById(ViewIds.access_number_list_cities_list_view);
        // idle lets the list lay out its rows; only laid-out children are searched below.
        RunningApp.idle(10);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (city.equals(cityAt(list, i))) {
                // Clicks every row whose text matches, passing the row index as both position and
                // id.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        return cities;
    }

    private static String cityAt(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(ViewIds.cities_list_item_text)).getText().toString();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnTo(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // The finished screen must already be finishing. Its result code and intent go to the
        // caller through receiveResult, which runs the caller's onActivityResult.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
