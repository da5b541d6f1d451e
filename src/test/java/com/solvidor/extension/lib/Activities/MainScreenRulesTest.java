/*
 * Runs Main, Rates and the region variants against the RunningApp server, with RealTabs shadows so
 * the tab host builds real tabs. Recent calls are written straight into RecentCallsDB with
 * timestamps built from DAY and HOUR, so their order and day grouping are fixed. layout,
 * nextStarted and press come from MainScreenTest. Rates lookups go through check(), which waits
 * out the progress dialog before the result or refusal is read. The region test registers the user
 * again under each region and reads which classes the ClassResolver maps Main, Tour and Settings
 * to.
 */
package com.solvidor.extension.lib.Activities;

import static com.solvidor.extension.lib.Activities.MainScreenTest.layout;
import static com.solvidor.extension.lib.Activities.MainScreenTest.nextStarted;
import static com.solvidor.extension.lib.Activities.MainScreenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvidor.Shared.UI.Dialer;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.calls.CallType;
import app.calls.RecentCallsDB;
import app.calls.RecentCallsManager;
import app.resources.ClassResolver;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RealTabs;
import testing.RunningApp;

/**
 * The rules the main screen's jobs rest on: the order and grouping of recent calls and the
 * missed-call badge, redial on an empty number, the answers Rates gives to the server's
 * refusals, and which variant of Main, Tour and Settings each region gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class})
public class MainScreenRulesTest {
    /** 2023-11-14 00:00 UTC, a day the recents split their calls by. */
    private static final long DAY = 1_699_920_000_000L;
    // One hour in milliseconds; DAY + 24 * HOUR falls on the next day.
    private static final long HOUR = 3_600_000L;

    private RunningApp running;

    @Before
    public void registeredUserWhoGrantedThePermissions() throws Exception {
        running = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        shadowOf(running.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stop() {
        running.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recentsNewestFirstGroupedByDayNumberAndKindWithTheMissedCallBadge() {
        RecentCallsDB calls = RecentCallsDB.getInstance();
        // Day one has one outgoing call at 10:00. Day two has two missed calls from one number at
        // 08:00 and 09:00, then an outgoing call at 10:00.
        calls.insertNewCall(DAY + 10 * HOUR, CallType.Outgoing_Offnet, "+12025550101", "+12025550101", "", "");
        calls.insertNewCall(DAY + 24 * HOUR + 8 * HOUR, CallType.Missed_Call, "+12025550102", "Bob", "Mobile", "");
        calls.insertNewCall(DAY + 24 * HOUR + 9 * HOUR, CallType.Missed_Call, "+12025550102", "Bob", "Mobile", "");
        calls.insertNewCall(DAY + 24 * HOUR + 10 * HOUR, CallType.Outgoing_Offnet, "+12025550101", "+12025550101", "", "");
        // The badge count is set directly, not derived from the inserted calls.
        AppSettings.getInstance().setMissedCallCount(2);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View badge = main.findViewById(ViewIds.tab_recent).findViewById(ViewIds.solvidor_tab_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());

        main.getTabHost().setCurrentTabByTag("Recent");
        layout();
        // The recents container holds the ListView as its first child.
        ListView list = (ListView) ((ViewGroup) main.findViewById(ViewIds.main_recent_calls)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes number, repeat count and a marker when its date header is visible.
            rows.add(text(row, ViewIds.recent_calls_row_number) + text(row, ViewIds.recent_calls_row_count)
                    + (row.findViewById(ViewIds.recent_calls_row_date).getVisibility() == View.VISIBLE ? " new day" : ""));
        }
        // Newest first: the day-two outgoing call opens a new day, the two missed calls in a row
        // from one number collapse into one row with (2), and the day-one call opens its own day.
        assertEquals(List.of("+12025550101 new day", "+12025550102(2)", "+12025550101 new day"), rows);

        // leaving the Recent tab counts as seeing the missed calls
        main.getTabHost().setCurrentTabByTag("Dialer");
        // Idling lets the tab change clear both the badge and the stored count.
        RunningApp.idle(50);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, AppSettings.getInstance().getBadgeCount());

        // a newly missed call shows the new count
        AppSettings.getInstance().setMissedCallCount(1);
        // The count is set first; the new recents entry then makes the badge show it.
        RecentCallsManager.getInstance(running.context).insertCallNow("", CallType.Missed_Call, "+12025550103", "", "", "");
        RunningApp.idle(50);
        assertEquals("1", ((TextView) badge).getText().toString());
    }

    @Test
    public void anEmptyNumberRedialsTheLastNumberCalled() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Takes off whatever Main started on creation, so later nextStarted calls see only what
        // the call key starts.
        nextStarted(main);
        Dialer dialer = main.findViewById(ViewIds.main_dialer);

        // with nothing called yet, the empty number goes to the call screen, which has its own answer
        main.findViewById(ViewIds.dialer_key_call).performClick();
        // With no recents, the call key passes the empty number on as the number extra.
        assertEquals("", nextStarted(main).getStringExtra("number"));

        RecentCallsDB.getInstance().insertNewCall(DAY, CallType.Outgoing_Offnet, "+12025550101", "", "", "");
        RecentCallsDB.getInstance().insertNewCall(DAY + HOUR, CallType.Missed_Call, "+12025550102", "", "", "");
        // Redial takes the last outgoing call, not the newer missed one; it only fills the dialer
        // and starts nothing.
        main.findViewById(ViewIds.dialer_key_call).performClick();
        assertNull(nextStarted(main));
        assertEquals("+12025550101", dialer.getNumberUnformatted());

        dialer.clearNumber();
        // Once a digit is typed, the call key starts the call screen with that number.
        press(main, "3");
        main.findViewById(ViewIds.dialer_key_call).performClick();
        assertEquals("3", nextStarted(main).getStringExtra("number"));
    }

    private Rates check(String destination) {
        Rates rates = Robolectric.buildActivity(Rates.class).setup().get();
        ((TextView) rates.findViewById(ViewIds.rates_et_destination_number)).setText(destination);
        rates.findViewById(ViewIds.rates_btn_check).performClick();
        // the progress dialog shows until the answer is in
        RunningApp.idle(20);
        // Waiting until dialog id 0 is gone means the server's answer has been handled before the
        // caller reads the screen or a dialog.
        RunningApp.await(() -> shadowOf(rates).getDialogById(0) == null);
        return rates;
    }

    private static String dialogMessage() {
        // Reads the latest dialog globally, the one shown by the last check.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_message)).getText().toString();
    }

    @Test
    public void ratesAnswerEachRefusalTheirOwnWay() {
        // a free destination shows no price per minute
        Rates rates = check("2025550199");
        assertEquals("Free", ((TextView) rates.findViewById(ViewIds.rates_layout_rate)).getText().toString());
        assertEquals(View.GONE, rates.findViewById(ViewIds.rates_layout_rate_minute).getVisibility());

        // a destination with no rate
        check("+999 1234 5678");
        // The Rates instance is not needed here, as the refusal is read from the latest dialog.
        assertEquals("The rate for this number can't be found.", dialogMessage());

        // the server no longer accepts the account's endpoint: sign in again
        running.server.state.callRatesError = 3;
        // With callRatesError 3, Rates finishes and starts AccountValidation.
        rates = check("+44 20 7123 4567");
        assertTrue(rates.isFinishing());
        assertEquals(AccountValidation.class.getName(), nextStarted(rates).getComponent().getClassName());
        // Reset so the next check gets past this refusal to the account lookup.
        running.server.state.callRatesError = 0;

        // the server doesn't know the mobile number: the settings are reset and the app restarts
        AppSettings.getInstance().setTourShown(false);
        // With no extensions, the server doesn't know the mobile number.
        running.server.state.extensions.clear();
        rates = check("+44 20 7123 4567");
        assertEquals("Your account could not be found. The app will restart.", dialogMessage());
        assertTrue(AppSettings.getInstance().shouldShowTour());
        // Confirming the dialog restarts the app from SplashScreen.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(rates).getComponent().getClassName());
    }

    @Test
    public void eachRegionGetsItsMainTourAndSettings() {
        // Rows follow regions: US gets the base classes, GB the UK variant of all three, CA the
        // base Main with Canadian Tour and Settings.
        Class<?>[][] expected = {
                {Main.class, Tour.class, Settings.class},
                {MainUK.class, TourUK.class, SettingsUK.class},
                {Main.class, TourCanada.class, SettingsCanada.class}};
        String[] regions = {"US", "GB", "CA"};
        // Expected tour pages: three for US, two for GB and CA.
        int[] tourPages = {3, 2, 2};
        for (int r = 0; r < regions.length; r++) {
            // The server account's region changes before registering again, so registration yields
            // that region.
            running.server.state.accounts.get(RunningApp.ACCOUNT).region = regions[r];
            running.registerUser(RunningApp.MOBILE, regions[r]);
            ClassResolver resolver = MobileExtensionBaseApplication.getSdk(running.context);
            assertEquals(expected[r][0], resolver.getActivityClass(Main.class));
            assertEquals(expected[r][1], resolver.getActivityClass(Tour.class));
            assertEquals(expected[r][2], resolver.getActivityClass(Settings.class));

            Activity tour = Robolectric.buildActivity(expected[r][1].asSubclass(Activity.class)).setup().get();
            // The region string is the assertion message, naming the region that fails.
            assertEquals(regions[r], tourPages[r], ((ViewPager) tour.findViewById(ViewIds.tour_pager)).getAdapter().getCount());
        }

        // the UK's third tab is the network settings, in place of Rates
        Main main = Robolectric.buildActivity(MainUK.class).setup().get();
        // MainUK has a tab_wifi tab and no tab_rates tab.
        assertNotNull(main.findViewById(ViewIds.tab_wifi));
        assertNull(main.findViewById(ViewIds.tab_rates));
    }
}
