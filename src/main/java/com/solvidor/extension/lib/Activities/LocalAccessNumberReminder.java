/*
 * Reminds the user of the stored access number and city before a call and requires a choice. Call
 * finishes with RESULT_OK and place_call set to true. Change opens AccessNumberListActivity with
 * request code 0 and sets the chosen city behind a spinner. On success it opens
 * LocalAccessNumberReminderConfirmation with request code 1 and passes that screen's place_call
 * answer back to its own caller. If the checkbox is ticked, either button turns the reminder off
 * first. Back is blocked, and the error dialogs end the screen with RESULT_CANCELED.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;

import app.calls2.AccessNumberManager;
import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;

//
// Reminds the user about their access number.
//
public class LocalAccessNumberReminder extends Activity implements AccessNumberManager.SetAccessNumberListener, AccessNumberManager.AccessNumbersListener {

    private CheckBox confirmCheckBox;
    private AccessNumberManager numberManager;
    private HttpResponseCode lastError;
    /**
     * True while dialog 0 stands in for a Change tap made before the list loaded.
     */
    private boolean loadingDialogPending = false;
    /**
     * Set once the list has loaded, after which Change opens the list at once.
     */
    private boolean citiesLoaded = false;
    /**
     * Once true, a Change tap shows the error dialog instead of waiting.
     */
    private boolean hasError = false;

    /**
     * Only clears the prompt setting in AppSettings.
     */
    private void disableReminder ( ) {

        final AppSettings store = AppSettings.getInstance();

        // User doesnt want any further reminders to call using their access number
        store.setAccessNumberPromptEnabled(false);
    }

    /**
     * Skipped while finishing, since a lookup callback can arrive after the user has already left
     * through Call. Maps 401 to dialog 3, 404 to 1 and other codes to 2; lastError must be set
     * first.
     */
    private void showErrorDialog ( ) {

        if (!this.isFinishing()) {

            switch (lastError) {

                case Unauthorized_401:
                    showDialog(3);
                    break;

                case Not_Found_404:
                    showDialog(1);
                    break;

                default:
                    showDialog(2);
                    break;
            }

        }

    }

    @Override protected void onActivityResult (int requestCode,
                                               int resultCode,
                                               Intent data) {

        switch (requestCode) {
            case 0: // Result from internal AccessNumberListActivity
                if (resultCode == RESULT_OK) {
                    // The user selected a city so try to set the access number display to the given city
                    String selectedCity = data.getStringExtra("selectedCity");
                    if (selectedCity != null) {

                        // Hides the activity window while spinner 0 shows; onStart makes it
                        // visible again when the screen comes back from the confirmation.
                        setVisible(false);
                        showDialog(0);

                        // Results come back through onSuccess, which opens the confirmation, or
                        // through a failure callback that shows an error dialog.
                        numberManager.setAccessNumber(selectedCity, LocalAccessNumberReminder.this);
                    } else {
                        Logger.get().error("LocalAccessNumberReminder:onActivityResult() - returned from AccessNumberListActivity with invalid city");
                    }
                } else {
                    Logger.get().error("LocalAccessNumberReminder:onActivityResult() - returned from AccessNumberListActivity with invalid result code");
                }
                break;

            case 1: // The call reminder confirmation screen returned.
                if (resultCode == RESULT_OK) {

                    // A missing extra reads as false, so the caller is told not to place the call.
                    boolean placeCall = data.getBooleanExtra("place_call", false);

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("place_call", placeCall);
                    // The confirmation's choice is passed through unchanged, and this screen
                    // closes as well.
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // Any other result leaves this screen open for another choice.
                    Logger.get().error("LocalAccessNumberReminder:onActivityResult() - returned from AccessNumberListActivity with invalid result code");
                }

                break;
        }
    }

    @Override public void onBackPressed ( ) {
        // Block the back key, and require a decision to continue
        // Do not propagate the press event up the chain
    }

    @Override protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        numberManager = AccessNumberManager.getInstance(getApplication());
        // The fetch starts as the screen is created, so the list may already be loaded by the time
        // Change is tapped.
        numberManager.fetchAccessNumbers(this);

        setContentView(LayoutIds.local_access_number_reminder);

        final TextView header = (TextView)findViewById(ViewIds.local_access_number_reminder_title);
        header.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_TITLE"));

        final TextView number = (TextView)findViewById(ViewIds.local_access_number_reminder_number);
        number.setText(AppSettings.getInstance().getAccessNumber());

        final TextView city = (TextView)findViewById(ViewIds.local_access_number_reminder_city);
        city.setText(AppSettings.getInstance().getAccessNumberCity());

        final TextView text = (TextView)findViewById(ViewIds.local_access_number_reminder_text);
        text.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_TEXT"));

        final TextView checkboxText = (TextView)findViewById(ViewIds.local_access_number_reminder_checkbox_text);
        checkboxText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_CHECKBOX_TEXT"));


        Button changeButton = (Button)findViewById(ViewIds.local_access_number_reminder_change_button);
        Button callButton = (Button)findViewById(ViewIds.local_access_number_reminder_call_button);
        confirmCheckBox = (CheckBox)findViewById(ViewIds.local_access_number_reminder_checkbox);

        changeButton.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_CHANGE_BTN"));
        callButton.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_CALL_BTN"));

        callButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick (View view) {

                // If the user wants to turn off the reminder, then disable it now.
                if (confirmCheckBox.isChecked())
                    disableReminder();

                // Tell the caller to place the call
                Intent resultIntent = new Intent();
                // The caller gets RESULT_OK with place_call true.
                resultIntent.putExtra("place_call", true);
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        });

        changeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override public void onClick (View view) {

                        // If the user wants to turn off the reminder, then disable it now.
                        if (confirmCheckBox.isChecked())
                            disableReminder();

                        // If the list is not loaded yet, show loading till it is returned
                        if (!citiesLoaded && numberManager.getAccessNumberList().isEmpty()) {
                            if (hasError) {
                                showErrorDialog();
                            } else {
                                showDialog(0);
                                loadingDialogPending = true;
                            }
                        } else {
                            AccessNumberListActivity.start(LocalAccessNumberReminder.this, 0);
                        }

                    }
                }
        );

    }

    /**
     * The activity caches each dialog id after the first showDialog, so this runs again for an id
     * only after removeDialog.
     */
    @Override protected Dialog onCreateDialog (int id) {

        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        dialog.setCancelable(false);

        switch (id) {
            case 0:
                dialog.setSpinnerVisible(true)
                        .setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2)
                        .setMessage(Stringer.get("LOADING_MESSAGE"))
                        .setCancelable(false);
                break;

            case 1:
                dialog.setMessage(Stringer.get("ACCESS_NUMBER_NETWORK_ERROR"))
                        .setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {

                            @Override public void onClick (View view) {
                                // Unlike the details screen, OK on an error here cancels this
                                // screen back to its caller.
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        });
                break;

            case 2:
                dialog.setMessage(Stringer.get("ACCESS_NUMBER_GENERAL_ERROR"))
                        .setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {

                            @Override public void onClick (View view) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        });
                break;

            case 3:
                // Settings are reset when the dialog is built, before the button is pressed; the
                // button then restarts the app.
                AppSettings.getInstance().reset();
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET"))
                        .setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener() {

                            @Override public void onClick (View view) {

                                // Restart the app.
                                Main.restartApp(LocalAccessNumberReminder.this);
                            }

                        })
                        .setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
                break;

            default:
                break;
        }

        return dialog;
    }

    @Override protected void onStart ( ) {

        super.onStart();
        // Undoes the setVisible(false) made while a city is being set.
        setVisible(true);
    }

    @Override public void onSuccess ( ) {

        // removeDialog also clears the cached dialog, so the next showDialog(0) rebuilds it.
        removeDialog(0); // Dismiss loading dialog
        // The request 1 result is handled in onActivityResult and forwarded to this screen's
        // caller.
        startActivityForResult(new Intent(this, LocalAccessNumberReminderConfirmation.class), 1);
    }

    @Override public void onLookupError (HttpResponseCode error) {
        // Remembered so a later Change tap goes straight to the error dialog.
        hasError = true;

        this.lastError = error;
        // A Change tap waiting on spinner 0 loses its spinner before the error dialog is shown.
        if (loadingDialogPending) {
            removeDialog(0);
            loadingDialogPending = false;
        }

        showErrorDialog(); // Show error dialog in case we displayed loading dialog before
    }

    /**
     * Maps from the given code rather than lastError, and leaves hasError unchanged.
     */
    @Override public void onLookupFailed (HttpResponseCode result) {

        removeDialog(0); // Dismiss loading dialog

        // Show a message describing the failure.
        switch (result) {

            case Unauthorized_401:
                showDialog(3);
                break;

            case Not_Found_404:
                showDialog(1);
                break;

            default:
                showDialog(2);
                break;
        }
    }

    /**
     * No progress dialog covers the first fetch on this screen, so only a waiting Change tap needs
     * handling.
     */
    @Override public void onAccessNumbersLoaded ( ) {

        citiesLoaded = true;

        if (loadingDialogPending) {

            removeDialog(0); // Dismiss loading dialog
            loadingDialogPending = false;

            // Completes the waiting Change tap by opening the list with request code 0.
            AccessNumberListActivity.start(LocalAccessNumberReminder.this, 0);
        }
    }
}
