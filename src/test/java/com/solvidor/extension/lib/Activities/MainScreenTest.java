/*
 * Drives the main screen and the screens it opens with Robolectric, for a registered US user who
 * already holds the call, contacts, audio, storage and phone-state permissions, so no test stops
 * at a permission prompt. Each test builds its own Main through startMain, which also idles the
 * app so that work posted at start-up has run. Assertions read the intents the activity started
 * from the shadow's queue, which is consumed in order. A test that doesn't care about an intent
 * must still take it off before reading the next one. The config installs the RealTabs shadows for
 * the tab classes, and every tab switch in these tests runs through them.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.solvidor.Shared.UI.Dialer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.call.VoXIPAPIProxy;
import app.calls.CallType;
import app.calls.RecentCallsDB;
import app.resources.ViewIds;
import preferences.PreferencesProvider;
import testing.RealTabs;
import testing.RunningApp;

/**
 * The main screen's jobs for a registered user, through the real screens: dial a number, the
 * recent calls, contacts, the Rates and Voice Mail tabs, the tour, what's new, and exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class})
public class MainScreenTest {
    // Key view ids indexed by digit value, so DIGITS[d] is the key for digit d; press relies on
    // index 0 holding key 0, index 1 key 1, and so on.
    private static final int[] DIGITS = {ViewIds.dialer_key_0, ViewIds.dialer_key_1, ViewIds.dialer_key_2, ViewIds.dialer_key_3,
            ViewIds.dialer_key_4, ViewIds.dialer_key_5, ViewIds.dialer_key_6, ViewIds.dialer_key_7, ViewIds.dialer_key_8, ViewIds.dialer_key_9};

    // Set anew in each @Before and stopped in @After; it gives the tests the app context, the
    // server's state and the contacts provider.
    private RunningApp running;

    @Before
    public void registeredUserWhoGrantedThePermissions() throws Exception {
        // The user is registered before any screen is built, so every Main in these tests starts
        // as a registered user.
        running = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        // Granted on the app context before any activity exists, so a screen that checks
        // permissions at start finds them already held.
        shadowOf(running.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stop() {
        // Runs after every test, a failing one too, so the next test's start doesn't meet this
        // test's running app.
        running.stop();
    }

    // Clicks the key for each character by subtracting '0', so '7' - '0' = 7 picks DIGITS[7]; any
    // character other than 0–9 indexes outside the array and throws, so callers pass digits only.
    static void press(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** Lets the main looper run a frame, so that shown views are laid out. */
    static void layout() {
        // Moving the main looper's clock on by 50 ms runs the tasks due in that time, layout among
        // them; list rows and pager indicators are read only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Takes the next intent off the activity's started-activities queue, or null when none is
    // left; each call consumes one, so reads must follow the order in which the screen started
    // them.
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Main startMain() {
        // setup() takes the activity through create, start, resume and making it visible before it
        // is returned.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Gives the work that Main posts at start time to run before the test looks at it.
        RunningApp.idle(100);
        return main;
    }

    @Test
    public void dialANumber() {
        Main main = startMain();
        // The first thing Main starts is the Tour; reading it here also clears it from the queue.
        assertEquals(Tour.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
        Dialer dialer = main.findViewById(ViewIds.main_dialer);

        // Eleven digits are typed and backspace drops the last, leaving 2125550142, which the
        // number row shows formatted as (212) 555-0142.
        press(main, "21255501423");
        main.findViewById(ViewIds.dialer_key_backspace).performClick();
        assertEquals("(212) 555-0142", dialer.getNumberRow().getText().toString());
        main.findViewById(ViewIds.dialer_key_call).performClick();

        // The call key starts MakeCallActivity for a result, so it is read from the for-result
        // queue, and its number extra carries the digits without formatting.
        IntentForResult call = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(MakeCallActivity.class.getName(), call.intent.getComponent().getClassName());
        assertEquals("2125550142", call.intent.getStringExtra("number"));
        // Handing the call screen's RESULT_OK back to Main makes the dialer clear its number.
        shadowOf((Activity) main).receiveResult(call.intent, Activity.RESULT_OK, null);
        assertEquals("", dialer.getNumberUnformatted());
    }

    @Test
    public void recentCalls() {
        // The missed call is stored before Main is built, so the recent calls list has it as its
        // first and only row.
        RecentCallsDB.getInstance().insertNewCall(System.currentTimeMillis(), CallType.Missed_Call, "+12025550102", "Bob", "Mobile", "");
        Main main = startMain();
        main.getTabHost().setCurrentTabByTag("Recent");
        layout();
        // The recent calls view holds the list as its first child and, as the end of the test
        // shows, a view for the empty list as its second.
        ListView list = (ListView) ((ViewGroup) main.findViewById(ViewIds.main_recent_calls)).getChildAt(0);
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(ViewIds.recent_calls_row_name)).getText().toString());

        // Clicking a row's contact info moves to the Dialer tab with the call's number in the
        // dialer, unformatted and with its plus sign.
        row.findViewById(ViewIds.recent_calls_row_contact_info).performClick();
        assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
        assertEquals("+12025550102", ((Dialer) main.findViewById(ViewIds.main_dialer)).getNumberUnformatted());

        // Back to Recent and laid out again, since the row belongs to that tab's list.
        main.getTabHost().setCurrentTabByTag("Recent");
        layout();
        row.findViewById(ViewIds.recent_calls_row_contact_info).performLongClick();
        // The long click opens a context dialog; its clear-all item then asks for confirmation in
        // an androidx AlertDialog, whose positive button clears the calls.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.recents_context_menu_clear_all).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the clearing work run before the list's count and the empty view are checked.
        RunningApp.idle(300);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, ((ViewGroup) main.findViewById(ViewIds.main_recent_calls)).getChildAt(1).getVisibility());
    }

    @Test
    public void contacts() {
        // The contact goes into the contacts provider before Main starts; its Uri is what the
        // picker hands back below.
        Uri alice = running.contacts.add("Alice", "+12025550177");
        Main main = startMain();
        Dialer dialer = main.findViewById(ViewIds.main_dialer);

        main.findViewById(ViewIds.dialer_key_contacts).performClick();
        // The contacts key starts an ACTION_PICK for a result; answering with the contact's Uri as
        // data makes the dialer take that contact's number.
        IntentForResult pick = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf((Activity) main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(alice));
        assertEquals("+12025550177", dialer.getNumberUnformatted());

        // the number row's menu: copy, create a contact, and edit the contact the typed number is
        dialer.clearNumber();
        // The ten typed digits are the contact's number without +1, and the menu's item at index 2
        // offers to edit that contact by name.
        press(main, "2025550177");
        dialer.getNumberRow().performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit contact  Alice", menu.getListView().getAdapter().getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        Intent edit = nextStarted(main);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertTrue(edit.getData().toString().endsWith("lookup1"));
        dialer.getNumberRow().performLongClick();
        // With a number in the row, item 0 copies it, and the clipboard gets the number formatted
        // as the row shows it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("(202) 555-0177", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // pasted into an empty row, the number comes back
        dialer.clearNumber();
        // Item 0 works the clipboard both ways: on an empty row it brings back the copied (202)
        // 555-0177, and the dialer keeps only its digits.
        dialer.getNumberRow().performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("2025550177", dialer.getNumberUnformatted());
    }

    @Test
    public void checkCallRates() {
        Main main = startMain();
        main.getTabHost().setCurrentTabByTag("Rates");
        // getCurrentActivity gives the activity hosted in the current tab, so the Rates views are
        // looked up in it and not in Main.
        Activity rates = main.getCurrentActivity();
        ((TextView) rates.findViewById(ViewIds.rates_et_destination_number)).setText("+44 20 7123 4567");
        rates.findViewById(ViewIds.rates_btn_check).performClick();
        // await polls until the result layout is visible, that is, until the rate check has been
        // answered.
        RunningApp.await(() -> rates.findViewById(ViewIds.rates_layout).getVisibility() == View.VISIBLE);

        assertEquals("United Kingdom", ((TextView) rates.findViewById(ViewIds.rates_layout_tv_country)).getText().toString());
        assertEquals("$0.02", ((TextView) rates.findViewById(ViewIds.rates_layout_rate)).getText().toString());
        assertEquals("/min", ((TextView) rates.findViewById(ViewIds.rates_layout_rate_minute)).getText().toString());
        // The call button starts MakeCallActivity with a plain start, not for a result, and passes
        // the destination as typed, with its plus sign and spaces kept.
        rates.findViewById(ViewIds.rates_btn_call).performClick();
        Intent call = nextStarted(main);
        assertEquals(MakeCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+44 20 7123 4567", call.getStringExtra("number"));
    }

    @Test
    public void voiceMail() {
        // The server offers the voicemail autologin feature before the properties are requested,
        // so the request picks it up.
        running.server.state.properties.put("ENABLE_AUTOLOGIN_VOICEMAIL_FEATURE", "true");
        // as the splash screen does before it opens Main
        PreferencesProvider.getInstance().requestProperties();
        Main main = startMain();
        main.getTabHost().setCurrentTabByTag("Voice Mail");
        // The web view belongs to the Voice Mail tab's activity; await waits until it has loaded
        // any URL.
        WebView page = main.getCurrentActivity().findViewById(ViewIds.voice_mail_web_view);
        RunningApp.await(() -> shadowOf(page).getLastLoadedUrl() != null);

        // The first login token the server holds is the one the loaded URL must end with.
        String token = running.server.state.loginTokens.keySet().iterator().next();
        // The expected URL is the server's base URL, then voicemail/1, the account, a slash and
        // the token.
        assertEquals(running.server.url() + "voicemail/1" + RunningApp.ACCOUNT + "/" + token, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tour() {
        // The tour is built on its own with the mandatory extra, not through Main.
        Tour tour = Robolectric.buildActivity(Tour.class, new Intent().putExtra("EXTRA_IS_MANDATORY", true)).setup().get();
        layout();
        ViewPager pages = tour.findViewById(ViewIds.tour_pager);
        ViewGroup indicators = tour.findViewById(ViewIds.tour_indicators);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, indicators.getChildCount());

        // Moving the pager to its last page checks that page's indicator and unchecks the first,
        // so the indicators follow the page.
        pages.setCurrentItem(2);
        assertTrue(((android.widget.Checkable) indicators.getChildAt(2)).isChecked());
        assertFalse(((android.widget.Checkable) indicators.getChildAt(0)).isChecked());
    }

    @Test
    public void whatsNew() {
        // a phone without a custom-tabs browser: learn more opens the browser
        shadowOf(running.context).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        layout();
        assertEquals("New: Boomerang", ((TextView) whatsNew.findViewById(ViewIds.whats_new_page_1_title)).getText().toString());

        // Play starts the video player for a result; building VideoPlayerActivity from that same
        // intent shows the player is given the intent's data Uri.
        whatsNew.findViewById(ViewIds.whats_new_play).performClick();
        IntentForResult video = shadowOf(whatsNew).getNextStartedActivityForResult();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video.intent).setup().get();
        assertEquals(video.intent.getData().toString(),
                shadowOf((VideoView) player.findViewById(ViewIds.video_player_video_view)).getVideoURIString());
        // A cancelled video result brings up an AlertDialog that has a positive button.
        shadowOf(whatsNew).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        whatsNew.findViewById(ViewIds.whats_new_learn_more).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(whatsNew).getAction());
        ((ViewPager) whatsNew.findViewById(ViewIds.whats_new_pager)).setCurrentItem(1);
        // The pager is moved to page 1 and laid out before try-now is clicked.
        layout();
        whatsNew.findViewById(ViewIds.whats_new_try_now).performClick();
        assertEquals(GalveDorActivity.class.getName(), nextStarted(whatsNew).getComponent().getClassName());
    }

    @Test
    public void exitFromTheMenu() {
        // The engine is started first so the exit can be seen to stop it.
        running.startEngine();
        Main main = startMain();
        // Discards the Tour intent Main starts, so the next intent read is the one the exit
        // starts.
        nextStarted(main);
        // clickMenuItem returns true only when the menu item was found and handled.
        assertTrue(shadowOf((Activity) main).clickMenuItem(ViewIds.main_menu_item_exit));
        assertTrue(main.isFinishing());
        assertEquals(Overview.class.getName(), nextStarted(main).getComponent().getClassName());
        // The exit starts Overview and nothing after it.
        assertNull(nextStarted(main));
        // the engine has stopped, so the next call push starts it again
        RunningApp.await(() -> !VoXIPAPIProxy.getInstance().isVoxipInitialized());
    }
}
