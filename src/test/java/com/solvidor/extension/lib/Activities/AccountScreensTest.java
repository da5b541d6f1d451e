/*
 * Drives the settings screens of a registered US user with Robolectric and checks what each one
 * sends to the test server, stores in AppSettings or starts as the next activity. Each test starts
 * from a fresh RunningApp made in registeredUser, which registers the user and reads the server
 * properties before any screen is built; stop tears it down afterwards. The helpers startedBy and
 * text tap a view or read its label. startedBy relies on the click starting its activity at once,
 * so the shadow's next started intent belongs to that click.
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
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import account.AccountManager;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RunningApp;

/**
 * The screens the settings tab opens for a registered US user: SMS preferences, legal
 * information, the QA screen with its log sending, and the home-phone account page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The running app; its server field holds the state the tests seed before building a screen
     * and read back after acting on it.
     */
    private RunningApp app;

    @Before
    public void registeredUser() throws Exception {
        // readProperties runs last so the screens see the server's feature properties as they
        // stand after registration.
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US").readProperties();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void smsChoiceIsSentOnBack() {
        Settings_Preferences_SMS sms = Robolectric.buildActivity(Settings_Preferences_SMS.class).setup().get();
        CheckBox receive = sms.findViewById(ViewIds.sms_preferences_receive_smsons_checkbox);
        // The checkbox starts unchecked, so the single tap below turns SMS receiving on.
        assertFalse(receive.isChecked());

        // The tap goes to the surrounding layout, which toggles the checkbox; the box itself is
        // never clicked.
        sms.findViewById(ViewIds.sms_preferences_receive_sms_layout).performClick();
        assertTrue(receive.isChecked());
        // Back submits the choice, and the save completes asynchronously, so the test waits for
        // the activity to finish before reading the server and the local setting.
        sms.onBackPressed();

        RunningApp.await(sms::isFinishing);
        // The server records the choice under the key 15145550123, and the local setting mirrors
        // it.
        assertTrue(app.server.state.productPromotion.get("15145550123"));
        assertTrue(AppSettings.getInstance().isSmsReceiveAllowed());
    }

    @Test
    public void refusedSmsChoiceIsRolledBack() {
        // Setting propertiesError to 1 makes the server refuse the save, as the error dialog
        // awaited below shows.
        app.server.state.propertiesError = 1;
        Settings_Preferences_SMS sms = Robolectric.buildActivity(Settings_Preferences_SMS.class).setup().get();

        sms.findViewById(ViewIds.sms_preferences_receive_sms_layout).performClick();
        sms.onBackPressed();
        // Polls until a dialog exists and shows the failure text, because the refusal arrives
        // asynchronously after back.
        RunningApp.await(() -> ShadowDialog.getLatestDialog() != null && "Your SMS preference could not be saved. Please try again later."
                .equals(text(ShadowDialog.getLatestDialog(), ViewIds.solvidor_dialog_message)));
        // Confirming the error dialog leaves the local setting off, matching the server, and lets
        // the screen finish.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();

        assertFalse(AppSettings.getInstance().isSmsReceiveAllowed());
        assertFalse(app.server.state.productPromotion.get("15145550123"));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void legalInformationOpensTheTermsAndThePatentsPage() {
        LegalInformation legal = Robolectric.buildActivity(LegalInformation.class).setup().get();

        // Terms of service open as an explicit intent to TermsOfService, while the patents button
        // hands off an ACTION_VIEW intent carrying a web address.
        assertEquals(TermsOfService.class.getName(), startedBy(legal, ViewIds.legal_home_btn_tos).getComponent().getClassName());
        Intent patents = startedBy(legal, ViewIds.legal_home_btn_patents);
        assertEquals(Intent.ACTION_VIEW, patents.getAction());
        assertEquals(Uri.parse("https://www.example/patents"), patents.getData());
    }

    @Test
    public void qaScreenShowsTheAccountAndRunsItsActions() {
        QABuildInfoActivity qa = Robolectric.buildActivity(QABuildInfoActivity.class).setup().get();

        // The QA screen echoes the device ID from AccountManager, the account, and the SIP
        // password the server holds for that account.
        assertEquals(AccountManager.getInstance().getDeviceId(), text(qa, ViewIds.qa_info_device_id));
        assertEquals(RunningApp.ACCOUNT, text(qa, ViewIds.qa_info_solvidor_id));
        assertEquals(app.server.state.accounts.get(RunningApp.ACCOUNT).sipPassword, text(qa, ViewIds.qa_info_sip_password));
        assertTrue(text(qa, ViewIds.qa_info_build_info).startsWith("1.0"));
        assertEquals(SendLogActivity.class.getName(), startedBy(qa, ViewIds.qa_screen_btn_send_logs).getComponent().getClassName());
        assertEquals(WhatsNewActivity.class.getName(), startedBy(qa, ViewIds.qa_screen_btn_show_whats_new).getComponent().getClassName());

        // What's New is marked as shown first, so the next assertion proves that the button reset
        // it.
        AppSettings.getInstance().setWhatsNewShown(true);
        qa.findViewById(ViewIds.qa_screen_btn_show_whats_new_next_launch).performClick();
        assertTrue(AppSettings.getInstance().shouldShowWhatsNew());

        // The bad_voxip button starts an intent with exit_app set to true and also stores
        // bad_voxip in the app_settings preferences.
        Intent main = startedBy(qa, ViewIds.qa_screen_btn_bad_voxip);
        assertTrue(main.getBooleanExtra("exit_app", false));
        assertTrue(qa.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("bad_voxip", false));
    }

    @Test
    public void sendLogZipsTheLogsAndSharesThemThroughAChooser() {
        SendLogActivity send = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        // The screen zips the logs and finishes without any tap, so the test only waits.
        RunningApp.await(send::isFinishing);

        // The started intent is a chooser that wraps the real ACTION_SEND_MULTIPLE intent in
        // EXTRA_INTENT; its first stream attachment must be a .zip file that exists on disk.
        Intent chooser = shadowOf(send).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attachments = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Android " + RunningApp.ACCOUNT + " "));
        assertTrue(attachments.get(0).getPath().endsWith(".zip"));
        assertTrue(new File(attachments.get(0).getPath()).exists());
    }

    @Test
    public void homeAccountPageOpensWithALoginToken() {
        // The property is set and reread before the page is built, so the activity sees the
        // feature enabled when it starts.
        app.server.state.properties.put("ENABLE_AUTOLOGIN_VOICEMAIL_FEATURE", "true");
        app.readProperties();

        ManageHomeAccountActivity page = Robolectric.buildActivity(ManageHomeAccountActivity.class).setup().get();
        WebView web = page.findViewById(ViewIds.manage_home_account_web_view);
        // The WebView loads only after the token request returns, so the test waits for any loaded
        // URL.
        RunningApp.await(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The first token the server holds is taken as the one issued for this page.
        String token = app.server.state.loginTokens.keySet().iterator().next();
        // Expected shape: server URL, account/1, the account, a slash, then the token; account A
        // and token T give the server URL followed by account/1A/T.
        assertEquals(app.server.url() + "account/1" + RunningApp.ACCOUNT + "/" + token, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Clicks the button and returns the intent it started, or null if none; each call consumes one
     * entry from the shadow's queue of started activities.
     */
    private static Intent startedBy(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // the ID is missing.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // The same read as the activity version, for views inside a dialog such as the error
        // message.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
