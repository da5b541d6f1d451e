/*
 * Exercises the Settings activity and its UK and Canada subclasses for a registered user whose
 * server properties have been read. Most tests click a home button and check either the page
 * loaded in the ViewFlipper's WebView or the intent queued on the activity's shadow. The helpers
 * finish the flip animation by hand, pop the intent a click started, and build Settings with a
 * TabActivity parent. Another helper counts TextViews with a given text across the window's view
 * tree.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.resources.ViewIds;
import testing.RunningApp;

/**
 * The settings tab of a registered user: its pages, hand-offs, exit, tooltip and the buttons of
 * each region's variant.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private RunningApp app;

    @Before
    public void registeredUser() throws Exception {
        app = RunningApp.start();
        app.registerUser(RunningApp.MOBILE, "US").readProperties();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void helpPageOpensInPlaceAndBackReturnsToTheButtons() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ViewFlipper flipper = settings.findViewById(ViewIds.settings_view_flipper);

        settings.findViewById(ViewIds.settings_home_btn_faq).performClick();
        endAnimation(flipper);

        // Child 1 of the flipper is the WebView. The help page is loaded from the server's url
        // plus the help path.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(app.server.url() + "cms/help.html", shadowOf((WebView) flipper.getChildAt(1)).getLastLoadedUrl());
        // The first back press flips back to the buttons without finishing, and only the second
        // one finishes the activity.
        settings.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void contactUsWithoutPageMailsSupportAfterTheChargesNotice() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        settings.findViewById(ViewIds.settings_home_btn_contact_us).performClick();
        // Contact first shows a notice about data charges, and only its positive button goes on to
        // mail.
        Dialog charges = ShadowDialog.getLatestDialog();
        assertEquals("Your carrier may charge for the data this e-mail uses.", text(charges, ViewIds.solvidor_dialog_message));
        charges.findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The mail intent travels inside the chooser's EXTRA_INTENT, so both the chooser and the
        // mail intent are checked.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the registered home number and the mobile number.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Home number: " + RunningApp.ACCOUNT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Mobile number: 15145550123"));
    }

    @Test
    public void buttonsHandOffToTheirScreens() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        // Each startedBy pops one queued intent. A button that started nothing yields null, and
        // the getComponent call then fails the test.
        assertEquals(Tour.class.getName(), startedBy(settings, ViewIds.settings_home_btn_tour).getComponent().getClassName());
        assertEquals(LegalInformation.class.getName(), startedBy(settings, ViewIds.settings_home_btn_legal).getComponent().getClassName());
        assertEquals(Settings_Preferences_SMS.class.getName(), startedBy(settings, ViewIds.settings_home_btn_sms).getComponent().getClassName());
        assertEquals(CallSettingsActivity.class.getName(), startedBy(settings, ViewIds.settings_home_btn_network).getComponent().getClassName());
        assertEquals(ManageHomeAccountActivity.class.getName(), startedBy(settings, ViewIds.settings_home_btn_manage_account).getComponent().getClassName());
        assertEquals(QABuildInfoActivity.class.getName(), startedBy(settings, ViewIds.settings_home_btn_qa).getComponent().getClassName());
    }

    @Test
    public void exitFromTheQaScreenFinishesTheApp() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The same intent is reused below as the request whose result comes back to Settings.
        Intent qa = startedBy(settings, ViewIds.settings_home_btn_qa);
        QABuildInfoActivity qaScreen = Robolectric.buildActivity(QABuildInfoActivity.class, qa).setup().get();

        qaScreen.findViewById(ViewIds.qa_screen_exit).performClick();
        // The result code that QABuildInfoActivity set on exit is returned to Settings, which then
        // finishes and starts Overview.
        shadowOf(settings).receiveResult(qa, shadowOf(qaScreen).getResultCode(), null);

        assertTrue(settings.isFinishing());
        assertEquals(Overview.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boomerangTooltipShowsOncePerVersionInTheTab() {
        TabActivity main = Robolectric.buildActivity(TabActivity.class).setup().get();

        // Two Settings built under the same TabActivity parent: the first shows exactly one
        // tooltip and the second none, so the showing is remembered between them.
        assertEquals(1, tooltips(settingsInTab(main)));
        assertEquals(0, tooltips(settingsInTab(main)));
    }

    @Test
    public void eachRegionShowsItsButtons() {
        // US shows manage-account and network, and hides access-number.
        Settings us = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(View.VISIBLE, us.findViewById(ViewIds.settings_home_btn_manage_account).getVisibility());
        assertEquals(View.VISIBLE, us.findViewById(ViewIds.settings_home_btn_network).getVisibility());
        assertEquals(View.GONE, us.findViewById(ViewIds.settings_home_btn_access_number).getVisibility());

        Settings uk = Robolectric.buildActivity(SettingsUK.class).setup().get();
        // The UK hides both manage-account and network.
        assertEquals(View.GONE, uk.findViewById(ViewIds.settings_home_btn_manage_account).getVisibility());
        assertEquals(View.GONE, uk.findViewById(ViewIds.settings_home_btn_network).getVisibility());
        // the UK's contact page opens in place, where the US one is mailed
        ViewFlipper flipper = uk.findViewById(ViewIds.settings_view_flipper);
        // A click on the UK's contact button loads a fixed page into child 1 rather than queuing a
        // mail intent.
        uk.findViewById(ViewIds.settings_home_btn_contact_us).performClick();
        endAnimation(flipper);
        assertEquals("https://support.voip-uk.example/app/extensions_p/answers_detail/a_id/24355",
                shadowOf((WebView) flipper.getChildAt(1)).getLastLoadedUrl());

        Settings canada = Robolectric.buildActivity(SettingsCanada.class).setup().get();
        Button accessNumber = canada.findViewById(ViewIds.settings_home_btn_access_number);
        assertEquals(View.GONE, canada.findViewById(ViewIds.settings_home_btn_manage_account).getVisibility());
        assertEquals(View.VISIBLE, canada.findViewById(ViewIds.settings_home_btn_network).getVisibility());
        // Only Canada shows the access-number button, which carries its own label and starts
        // LocalAccessNumber.
        assertEquals(View.VISIBLE, accessNumber.getVisibility());
        assertEquals("Assign access number", accessNumber.getText().toString());
        assertEquals(LocalAccessNumber.class.getName(), startedBy(canada, ViewIds.settings_home_btn_access_number).getComponent().getClassName());
    }

    /** The frame a device draws when the flip's slide-in ends, which loads the page. */
    private static void endAnimation(ViewFlipper flipper) {
        // The first call starts the in-animation at the current animation time. The second, 1000
        // ms later, reaches its end for any slide shorter than that.
        long now = AnimationUtils.currentAnimationTimeMillis();
        flipper.getInAnimation().getTransformation(now, new Transformation());
        flipper.getInAnimation().getTransformation(now + 1000, new Transformation());
    }

    /**
     * Clicks the button, then pops the next queued intent, which is null if the click started
     * nothing.
     */
    private static Intent startedBy(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A Settings tab opened in Main's place. */
    private static Settings settingsInTab(TabActivity main) {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class);
        // The parent is set on the shadow before setup, so the activity already has its
        // TabActivity parent when it is created.
        shadowOf(controller.get()).setParent(main);
        Settings settings = controller.setup().get();
        // Anything posted to the main looper within 300 ms of setup runs before the caller counts
        // tooltips.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return settings;
    }

    private static int tooltips(Settings settings) {
        // Counts exact matches of the tooltip text anywhere under the activity window's decor
        // view.
        return count((ViewGroup) settings.getWindow().getDecorView(), "Boomerang is here: find it in your call settings.");
    }

    /**
     * Depth-first over descendants only, so the group passed in is never checked itself. A
     * TextView counts when its full text equals the given one.
     */
    private static int count(ViewGroup group, String text) {
        int found = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()))
                found++;
            else if (child instanceof ViewGroup)
                found += count((ViewGroup) child, text);
        }
        return found;
    }
}
