/*
 * Checks the rules under the new-user screens on a started app, with no registered user unless a
 * test registers one. Covered are the length rules behind Registration's next button,
 * AccountValidation's number check and empty password, the message for each server refusal code,
 * and the failing branches of confirming the terms and of phone number validation. It reuses
 * NewUserTest's static helpers to build and drive the screens. Failure codes are set on the
 * server's state before each sign-in and reset so the next case sees its own. awaitMessage and
 * dialogOf pick dialogs by their owner activity, since dialogs of earlier screens can still be
 * showing.
 */
package com.solvidor.extension.lib.Activities;

import static com.solvidor.extension.lib.Activities.NewUserTest.accountValidation;
import static com.solvidor.extension.lib.Activities.NewUserTest.callEnds;
import static com.solvidor.extension.lib.Activities.NewUserTest.confirmTerms;
import static com.solvidor.extension.lib.Activities.NewUserTest.latestDialog;
import static com.solvidor.extension.lib.Activities.NewUserTest.message;
import static com.solvidor.extension.lib.Activities.NewUserTest.signIn;
import static com.solvidor.extension.lib.Activities.NewUserTest.startValidation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import app.resources.ViewIds;
import testing.RunningApp;

/**
 * The rules the new user's screens rest on: which numbers Registration and AccountValidation
 * accept, the dialog each server refusal leads to, the branches of confirming the terms and a
 * phone number validation that fails or is left for later.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserRulesTest {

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
    public void registrationWantsNineDigitsInTheUkAndTenElsewhere() {
        // The country list is CA, GB, US in that order, so the spinner's index 0 is Canada and
        // index 1 the United Kingdom.
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        Spinner countries = screen.findViewById(ViewIds.mobile_countries_spinner);
        EditText number = screen.findViewById(ViewIds.registration_et_number);
        View next = screen.findViewById(ViewIds.registration_btn_next);

        // Nine digits are too few outside the UK; the formatted number counts only its ten digits,
        // so the brackets, space and dash don't matter.
        number.setText("514555012");
        assertFalse(next.isEnabled());
        number.setText("(514) 555-0123");
        assertTrue(next.isEnabled());

        countries.setSelection(1);
        number.setText("791234567");
        assertTrue(next.isEnabled());
        number.setText("79123456");
        assertFalse(next.isEnabled());

        // A nine-digit number that is valid for the UK must turn the button off once the country
        // is back at index 0; the idle lets the spinner's selection callback run, since the
        // spinner posts it.
        number.setText("791234567");
        countries.setSelection(0);
        RunningApp.idle(10);
        assertFalse(next.isEnabled());
    }

    @Test
    public void accountValidationChecksTheNumberAloneAndAnEmptyPasswordIsRefused() {
        // With a UK mobile the number field is judged on its own: of two 11-digit numbers, the one
        // with a leading 0 is accepted and the one with a leading 1 refused.
        ActivityController<AccountValidation> ukScreen = accountValidation("+447912345678", "GB");
        AccountValidation uk = ukScreen.get();
        EditText ukNumber = uk.findViewById(ViewIds.account_validation_et_solvidor_number);
        ukNumber.setText("02079460018");
        assertTrue(uk.findViewById(ViewIds.account_validation_btn_next).isEnabled());
        ukNumber.setText("12079460018");
        assertFalse(uk.findViewById(ViewIds.account_validation_btn_next).isEnabled());
        // The UK screen is paused and stopped before the US one is built.
        ukScreen.pause().stop();

        AccountValidation screen = accountValidation(RunningApp.MOBILE, "US").get();
        // An empty password ends in the wrong number or password message.
        signIn(screen, "");
        assertEquals("The account number or password is not correct.", awaitMessage(screen));
    }

    @Test
    public void eachServerRefusalShowsItsDialog() {
        // LinkedHashMap keeps insertion order, so codes 2 to 10 are tried in turn and a failing
        // assertion names the code it was checking.
        Map<Integer, String> registrationRefusals = new LinkedHashMap<>();
        registrationRefusals.put(2, "You have tried too many times. Please try again later.");
        registrationRefusals.put(3, "This account already has the most mobile numbers it can have.");
        registrationRefusals.put(4, "This account is locked.");
        registrationRefusals.put(5, "This mobile number does not belong to the country you chose.");
        registrationRefusals.put(6, "A toll-free number cannot be registered.");
        registrationRefusals.put(7, "This number cannot be registered as a mobile number.");
        registrationRefusals.put(8, "This home phone account is locked or not active.");
        registrationRefusals.put(9, "This home phone account is locked or not active.");
        registrationRefusals.put(10, "The account number or password is not correct.");
        for (Map.Entry<Integer, String> refusal : registrationRefusals.entrySet()) {
            // Each code gets a new AccountValidation signing in with the right password against a
            // server that refuses registration with that code; codes 8 and 9 share a message.
            app.server.state.registrationError = refusal.getKey();
            assertEquals("REGISTRATION_ERR_" + refusal.getKey(), refusal.getValue(), signInError());
        }
        // Set back to 0 before the properties cases, so registration passes and only the
        // properties request fails.
        app.server.state.registrationError = 0;

        // With registration passing, properties error 3 and properties error 1 each lead to their
        // own message.
        app.server.state.propertiesError = 3;
        assertEquals("Your account could not be set up. Please try again.", signInError());
        app.server.state.propertiesError = 1;
        assertEquals("Registration failed. Please try again.", signInError());

        // With the app stopped, the last sign-in can't reach the server and shows the no-internet
        // message; @After then calls stop a second time.
        app.stop();
        assertEquals("No internet connection.", signInError());
    }

    @Test
    public void confirmingTheTermsOutsideTheAccountOrTheSessionShowsItsDialog() {
        app.registerUser(RunningApp.MOBILE, "US");
        // With the server's extensions cleared, the confirmation is answered with account not
        // found.
        app.server.state.extensions.clear();
        TermsOfService terms = confirmTerms("1");
        assertEquals("Your acceptance could not be saved: account not found.", awaitMessage(terms));
        // Dismissing the dialog leaves the terms screen open, so confirm can be pressed again.
        dialogOf(terms).findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();

        // With the sessions cleared too, the second confirm is refused as an invalid session.
        app.server.state.sessions.clear();
        terms.findViewById(ViewIds.terms_of_service_btn_confirm).performClick();
        assertEquals("Your session is no longer valid. The app will restart.", awaitMessage(terms));
    }

    @Test
    public void aValidationCallThatNeverArrivesFailsAndLaterReturnsOk() {
        app.registerUser(RunningApp.MOBILE, "US");
        PhoneNumberValidationActivity failed = startValidation(new Intent());
        // Takes the ACTION_CALL intent off the queue; no validation call is ever recorded on the
        // server, so when the call ends the validation fails.
        shadowOf(failed).getNextStartedActivity();
        callEnds();
        assertEquals("Your number could not be validated.", awaitMessage(failed));
        // Acknowledging the failure finishes the screen with RESULT_CANCELED.
        dialogOf(failed).findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        RunningApp.idle(10);
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());

        // A fresh validation screen: negative in the first dialog declines to validate now, and
        // positive in the next dialog confirms, ending with RESULT_OK.
        PhoneNumberValidationActivity later = Robolectric.buildActivity(PhoneNumberValidationActivity.class).setup().get();
        latestDialog().findViewById(ViewIds.solvidor_dialog_btn_negative).performClick();
        latestDialog().findViewById(ViewIds.solvidor_dialog_btn_positive).performClick();
        RunningApp.idle(10);
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
    }

    /** A new AccountValidation signs in with the right password; the text of the error dialog it ends in. */
    private String signInError() {
        // The controller is kept so this screen can be paused and stopped once its dialog is read,
        // before the next call builds another.
        ActivityController<AccountValidation> screen = accountValidation(RunningApp.MOBILE, "US");
        signIn(screen.get(), RunningApp.PASSWORD);
        String error = awaitMessage(screen.get());
        screen.pause().stop();
        return error;
    }

    /**
     * The text of the next dialog the screen shows, once the request behind the loading one has
     * been answered (screens of earlier tests may still show theirs).
     */
    private static String awaitMessage(Activity owner) {
        // The loading dialog shows first; waiting until the message is no longer Loading… yields
        // the dialog with the server's answer.
        RunningApp.await(() -> dialogOf(owner) != null && dialogOf(owner).isShowing() && !message(dialogOf(owner)).equals("Loading…"));
        return message(dialogOf(owner));
    }

    private static Dialog dialogOf(Activity owner) {
        // Of all dialogs shown so far, the last one owned by this activity, or null; reduce((a, b)
        // -> b) keeps the later of each pair.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getOwnerActivity() == owner).reduce((a, b) -> b).orElse(null);
    }
}
