/*
 * Runs a new user's screens one at a time with Robolectric on a started app, and checks what each
 * leaves behind: the next activity started, what AccountManager and AppSettings store, and what
 * the server's state records. Tests don't chain activities. Each builds the screen the previous
 * one would have started, setting AccountManager or the intent extras as that screen would. The
 * static helpers at the end are shared with NewUserRulesTest: some drive a screen up to a step and
 * others read what it shows. startedByTheProcess reaches activities started by process-wide
 * singletons that outlive a test's Application.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import account.AccountManager;
import app.calls2.FlowControlProvider;
import app.res.FlagRes;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RunningApp;

/**
 * A new user's way in, each job driven through its real screens against the server stand-in:
 * register the mobile number, sign in to the account, read and accept the terms, the reasonable use
 * policy, the welcome and the phone number validation, and a session that has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {

    private RunningApp app;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void registrationStoresTheConfirmedNumberAndOpensAccountValidation() {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        // The flags come in the order CA, GB, US, so selection 2 below is the US.
        assertEquals(List.of(FlagRes.ic_flag_ca, FlagRes.ic_flag_gb, FlagRes.ic_flag_us), screen.countryFlagIds);
        ((Spinner) screen.findViewById(ViewIds.mobile_countries_spinner)).setSelection(2);
        ((EditText) screen.findViewById(ViewIds.registration_et_number)).setText("5145550123");
        // Clicking the messages checkbox turns SMS messages on, which the end checks in
        // AppSettings.
        screen.findViewById(ViewIds.registration_checkbox_messages).performClick();

        screen.findViewById(ViewIds.registration_btn_next).performClick();
        // Next asks for confirmation with the number formatted; the dialog's negative button is
        // the one that goes on, as the started AccountValidation shows.
        assertTrue(message(latestDialog()).contains("(514) 555-0123"));
        latestDialog().findViewById(ViewIds.solvidor_dialog_btn_negative).performClick();

        assertEquals(AccountValidation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The stored number gains the US country code: 5145550123 becomes 15145550123.
        assertEquals("15145550123", AccountManager.getInstance().getMobileNumberE164Digits());
        assertEquals("US", AccountManager.getInstance().getMobileIsoCountryName());
        assertTrue(AppSettings.getInstance().isSmsMessagesEnabled());
    }

    @Test
    public void signingInRegistersTheDeviceAndOpensWelcome() {
        AccountValidation screen = accountValidation(RunningApp.MOBILE, "US").get();
        screen.findViewById(ViewIds.account_validation_btn_trouble).performClick();
        assertEquals("Trouble signing in?", ((TextView) latestDialog().findViewById(ViewIds.solvidor_dialog_title_tv_text)).getText().toString());
        latestDialog().findViewById(ViewIds.solvidor_dialog_btn_negative).performClick();

        // signIn ticks the terms checkbox when the terms aren't yet accepted, then presses next.
        signIn(screen, RunningApp.PASSWORD);

        // Sign-in waits on the server, so the test polls until something is started; peek leaves
        // the intent on the queue for the get that follows.
        RunningApp.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Welcome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server keys the registered device by the mobile's digits with country code,
        // 15145550123.
        assertTrue(app.server.state.extensions.containsKey("15145550123"));
        assertTrue(AccountManager.getInstance().isRegistered());
    }

    @Test
    public void aReturningUserSignsInAgainWithoutTheTermsCheckbox() {
        AccountManager.getInstance().setMobileNumberE164(RunningApp.MOBILE);
        AccountManager.getInstance().setMobileIsoCountryName("US");
        // The return extra set to true opens the returning user's form: the terms checkbox is
        // gone, so the fields are filled here instead of through signIn.
        AccountValidation screen = Robolectric.buildActivity(AccountValidation.class, new Intent().putExtra("return", true)).setup().get();
        assertEquals(View.GONE, screen.findViewById(ViewIds.account_validation_checkbox_tos).getVisibility());
        ((EditText) screen.findViewById(ViewIds.account_validation_et_solvidor_number)).setText(RunningApp.ACCOUNT);
        ((EditText) screen.findViewById(ViewIds.account_validation_et_password)).setText(RunningApp.PASSWORD);
        screen.findViewById(ViewIds.account_validation_btn_next).performClick();

        RunningApp.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A returning user goes straight to Main, not to Welcome.
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.server.state.extensions.containsKey("15145550123"));
    }

    @Test
    public void aCanadianAccountGoesOnToTheAccessNumbers() {
        // The account's region on the server is set to CA, and the sign-in then leads to
        // AccessNumberOverview instead of Welcome.
        app.server.state.accounts.get(RunningApp.ACCOUNT).region = "CA";
        AccountValidation screen = accountValidation("+14165550123", "CA").get();
        signIn(screen, RunningApp.PASSWORD);

        RunningApp.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AccessNumberOverview.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTermsLinkShowsTheTermsPageFromTheContentServer() {
        AccountValidation screen = accountValidation(RunningApp.MOBILE, "US").get();
        screen.findViewById(ViewIds.account_validation_tv_toslink).performClick();
        // The terms link starts TermsOfService; its intent is used to build the screen as the link
        // would.
        Intent open = shadowOf(screen).getNextStartedActivity();

        TermsOfService terms = Robolectric.buildActivity(TermsOfService.class, open).setup().get();
        // The terms page is loaded from cms/tos.html under the server's URL.
        assertEquals(app.server.url() + "cms/tos.html", shadowOf(webView(terms)).getLastLoadedUrl());
        pageLoaded(terms);
        // Opened from the link, not in confirm mode, the screen keeps the confirm button hidden
        // after the page has loaded.
        assertEquals(View.GONE, terms.findViewById(ViewIds.terms_of_service_btn_confirm).getVisibility());
    }

    @Test
    public void acceptingUpdatedTermsTellsTheServerAndOpensMain() {
        app.registerUser(RunningApp.MOBILE, "US");
        // The server's terms version becomes 2, and confirming version 2 records it on the
        // account.
        app.server.state.tosVersion = "2";
        TermsOfService terms = confirmTerms("2");

        RunningApp.await(() -> shadowOf(terms).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", app.server.state.accounts.get(RunningApp.ACCOUNT).acceptedTosVersion);
    }

    @Test
    public void theReasonableUsePolicyReturnsOkOnNext() {
        FairUsePolicy screen = Robolectric.buildActivity(FairUsePolicy.class).setup().get();
        assertEquals(app.server.url() + "cms/rup.html", shadowOf(webView(screen)).getLastLoadedUrl());

        screen.findViewById(ViewIds.rup_btn_next).performClick();
        // next sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void welcomeValidatesThePhoneNumberByACallAndOpensMain() {
        app.registerUser(RunningApp.MOBILE, "US");
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Welcome shows the registered mobile number formatted, with its country code.
        assertEquals("1 (514) 555-0123", ((TextView) welcome.findViewById(ViewIds.welcome_phone_number)).getText().toString());
        welcome.findViewById(ViewIds.welcome_btn_validate_phone_number).performClick();
        Intent validate = shadowOf(welcome).getNextStartedActivity();

        // startValidation grants the permissions, agrees in the first dialog and waits until the
        // call intent is started.
        PhoneNumberValidationActivity validation = startValidation(validate);
        Intent call = shadowOf(validation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The screen places an ACTION_CALL straight to the server's validation number.
        assertEquals("tel:" + app.server.state.validationNumber, call.getData().toString());
        // the phone network carries the call to the server's validation number
        app.server.state.validationCallsReceived.add("15145550123");
        // Once the call is over, the screen asks whether the server received the call that was
        // just recorded.
        callEnds();

        // The screen finishes only after that answer, so the test polls isFinishing.
        RunningApp.await(validation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(validation).getResultCode());
        assertTrue(AccountManager.getInstance().isPhoneNumberValidated());
        // The OK result is handed back to Welcome by hand, since the test builds the activities
        // separately.
        shadowOf(welcome).receiveResult(validate, Activity.RESULT_OK, null);
        assertEquals(Main.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionShowsTheUnauthorizedScreenWhoseButtonRestarts() {
        app.registerUser(RunningApp.MOBILE, "US");
        // With the server's sessions cleared, the registered user's next request is refused as
        // unauthorized.
        app.server.state.sessions.clear();
        // the next request in the session: the properties, as the start reads them
        FlowControlProvider.getInstance().updateLanguage();

        // screens of earlier tests may still hand on meanwhile: wait for this one
        Intent[] next = new Intent[1];
        // Read from the process-wide starter, since FlowControlProvider may hold an earlier test's
        // Application; the loop drops intents until it reaches SessionUnauthorizedActivity's.
        RunningApp.await(() -> (next[0] = startedByTheProcess()) != null
                && SessionUnauthorizedActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The refused session also leaves the user unregistered.
        assertFalse(AccountManager.getInstance().isRegistered());

        // Built from the intent that was actually started, so it sees the same extras.
        SessionUnauthorizedActivity screen = Robolectric.buildActivity(SessionUnauthorizedActivity.class, next[0]).setup().get();
        // screens of earlier tests may still put up dialogs meanwhile: take this screen's
        Dialog own = ShadowDialog.getShownDialogs().stream().filter(d -> d.getOwnerActivity() == screen).reduce((a, b) -> b).get();
        // The dialog's positive button restarts the app through SplashScreen.
        own.findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** AccountValidation as Registration opens it, with the number and country it stored. */
    static ActivityController<AccountValidation> accountValidation(String mobile, String country) {
        // Stored before the build, so the screen finds the number and country when it is created.
        AccountManager.getInstance().setMobileNumberE164(mobile);
        AccountManager.getInstance().setMobileIsoCountryName(country);
        // return false is the first sign-in, where the terms checkbox is shown.
        return Robolectric.buildActivity(AccountValidation.class, new Intent().putExtra("return", false)).setup();
    }

    static void signIn(AccountValidation screen, String password) {
        ((EditText) screen.findViewById(ViewIds.account_validation_et_solvidor_number)).setText(RunningApp.ACCOUNT);
        ((EditText) screen.findViewById(ViewIds.account_validation_et_password)).setText(password);
        // The terms checkbox is clicked only while AppSettings says the terms aren't accepted.
        if (!AppSettings.getInstance().isTosAccepted()) {
            screen.findViewById(ViewIds.account_validation_checkbox_tos).performClick();
        }
        screen.findViewById(ViewIds.account_validation_btn_next).performClick();
    }

    /** TermsOfService in confirm mode, as the start opens it for new terms, confirmed once the page has loaded. */
    static TermsOfService confirmTerms(String version) {
        // The version and confirm extras open the screen in confirm mode for that terms version.
        Intent intent = new Intent().putExtra("version", version).putExtra("confirm", true);
        TermsOfService terms = Robolectric.buildActivity(TermsOfService.class, intent).setup().get();
        // The confirm button's visibility is checked only after the page has been reported loaded.
        pageLoaded(terms);
        View confirm = terms.findViewById(ViewIds.terms_of_service_btn_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        return terms;
    }

    /** The user has granted the call permissions and chooses to validate in the first dialog. */
    static PhoneNumberValidationActivity startValidation(Intent intent) {
        // Granted on the current Application, since the static helper has no RunningApp to use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        PhoneNumberValidationActivity validation = Robolectric.buildActivity(PhoneNumberValidationActivity.class, intent).setup().get();
        // Positive in the first dialog chooses to validate now; the screen then starts the call,
        // which the await waits for without taking it off the queue.
        latestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        RunningApp.await(() -> shadowOf(validation).peekNextStartedActivity() != null);
        return validation;
    }

    /** The phone goes off hook for the dialled call, then back to idle when it ends. */
    static void callEnds() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Both states are set in order, so the screen sees the call start and then end.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    static WebView webView(Activity screen) {
        // The web view is the first child of the screen's layout: TermsOfService's own, or else
        // the reasonable use policy's.
        ViewGroup layout = screen.findViewById(screen instanceof TermsOfService ? ViewIds.terms_of_service_layout : ViewIds.rup_layout);
        return (WebView) layout.getChildAt(0);
    }

    /** The web view reports its page as loaded, as the platform's view does once the page is shown. */
    static void pageLoaded(Activity screen) {
        WebView view = webView(screen);
        // Calls the screen's own WebViewClient with the URL it last loaded, since Robolectric's
        // web view doesn't call it by itself.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * What the app's process-wide parts start: Robolectric keeps static singletons from test to test
     * while each test has a new Application, so FlowControlProvider, started once per process, may
     * hold an earlier test's Application, whose own instrumentation records the activities it starts.
     */
    static Intent startedByTheProcess() {
        // Reads FlowControlProvider's private context field, then the private mMainThread of its
        // base context, to reach the ActivityThread of the Application it holds.
        ContextWrapper context = ReflectionHelpers.getField(FlowControlProvider.getInstance(), "context");
        ActivityThread thread = ReflectionHelpers.getField(context.getBaseContext(), "mMainThread");
        // The shadow of that thread's Instrumentation records the activities it starts;
        // getNextStartedActivity, called by reflection, takes the next one off, or gives null.
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(thread.getInstrumentation()), "getNextStartedActivity");
    }

    static Dialog latestDialog() {
        // The latest dialog shown in the whole process, whatever its owner.
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // Reads the message view the app's dialogs share, the same id for every dialog.
        return ((TextView) dialog.findViewById(ViewIds.solvidor_dialog_message)).getText().toString();
    }
}
