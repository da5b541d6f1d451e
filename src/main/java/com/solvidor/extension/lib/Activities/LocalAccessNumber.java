/*
 * Shows the stored access number and city and lets the user pick a different city. onCreate shows
 * a blocking progress dialog while AccessNumberManager fetches the city list. Tapping the details
 * row opens AccessNumberListActivity with request code 1, waiting behind a spinner first if the
 * list is still loading. A chosen city goes to setAccessNumber, and onSuccess re-reads the number
 * and city from AppSettings. Failures map to managed dialogs built in onCreateDialog: 0 is a
 * spinner, 1 a network error, 2 a general error and 3 a settings reset that restarts the app.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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

public class LocalAccessNumber extends Activity implements AccessNumberManager.AccessNumbersListener, AccessNumberManager.SetAccessNumberListener {

    private LinearLayout detailsLayout;
    private TextView numberText;
    private TextView cityText;
    private TextView descriptionText;
    private TextView promptText;
    private TextView footerText;
    private CheckBox promptCheckBox;

    private AppSettings accessNumberStore;
    private AccessNumberManager numberManager;
    private HttpResponseCode lastError;
    private CustomAlertDialog progressDialog;
    /**
     * True while dialog 0 stands in for a tap made before the list loaded; the load or error
     * callback clears it.
     */
    private boolean loadingDialogPending = false;
    /**
     * Set once the list has loaded, after which a tap opens the list straight away.
     */
    private boolean citiesLoaded = false;
    /**
     * Once true, a tap on the details row shows the error dialog instead of waiting.
     */
    private boolean hasError = false;

    /**
     * Expects lastError to have been set by onLookupError, since a switch on a null enum throws.
     * 401 maps to dialog 3, 404 to dialog 1, and any other code to dialog 2.
     */
    private void showErrorDialog ( ) {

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

    @Override public void onSuccess ( ) {

        // progressDialog is shown both in onCreate and while a city is being set, so each callback
        // dismisses it.
        progressDialog.dismiss();

        // Sync up the local ui with the updated number.
        numberText.setText(accessNumberStore.getAccessNumber());
        // The callback carries no values, so the texts come from AppSettings and replace the
        // processing placeholders set in onActivityResult.
        cityText.setText(accessNumberStore.getAccessNumberCity());
    }

    @Override public void onLookupError (HttpResponseCode error) {
        // Remembered so a later tap on the details row goes straight to the error dialog.
        hasError = true;

        progressDialog.dismiss();

        lastError = error;
        // If a tap was waiting on the spinner, removeDialog discards that managed dialog, so the
        // next showDialog(0) builds a new one.
        if (loadingDialogPending) {
            removeDialog(0);
            loadingDialogPending = false;
        }

        showErrorDialog();
    }

    /**
     * Same mapping as showErrorDialog, but taken from the given code; lastError and hasError are
     * left unchanged.
     */
    @Override public void onLookupFailed (HttpResponseCode result) {

        progressDialog.dismiss();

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

    @Override public void onAccessNumbersLoaded ( ) {

        citiesLoaded = true;

        progressDialog.dismiss();

        // A tap made while loading is carried out now by opening the list with request code 1.
        if (loadingDialogPending) {

            removeDialog(0);
            loadingDialogPending = false;

            AccessNumberListActivity.start(LocalAccessNumber.this, 1);
        }
    }

    @Override protected void onActivityResult (int requestCode,
                                               int resultCode,
                                               Intent data) {

        switch (requestCode) {
            // Request 1 is the city list opened from the details row.
            case 1:

                if (resultCode == RESULT_OK) {

                    // The user selected a city so try to set the access number display to the given city
                    String selectedCity = data.getStringExtra("selectedCity");
                    // A null city is only logged, and the number and city texts stay as they were.
                    if (selectedCity != null) {

                        progressDialog.show();
                        numberText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_PROCESSING"));
                        cityText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_PLEASE_WAIT"));

                        // This activity is the listener, so onSuccess or a failure callback later
                        // dismisses progressDialog.
                        numberManager.setAccessNumber(selectedCity, LocalAccessNumber.this);
                    } else {
                        Logger.get().error("LocalAccessNumber:onActivityResult() - returned from AccessNumberListActivity with invalid position");
                    }

                } else {
                    Logger.get().error("LocalAccessNumber:onActivityResult() - returned from AccessNumberListActivity with invalid result code");
                }

                break;
        }
    }

    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(LayoutIds.local_access_number_more_menu);

        setTitle(Stringer.get("LOCAL_ACCESS_NUMBER_TITLE"));

        // Built before fetchAccessNumbers, because every callback dismisses it.
        progressDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        progressDialog.setSpinnerVisible(true)
                .setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2)
                .setMessage(Stringer.get("LOADING_MESSAGE"))
                .setCancelable(false);

        accessNumberStore = AppSettings.getInstance();

        // Read values from the store to get the latest.
        String number = accessNumberStore.getAccessNumber();
        String city = accessNumberStore.getAccessNumberCity();

        progressDialog.show();

        numberManager = AccessNumberManager.getInstance(getApplication());
        numberManager.fetchAccessNumbers(this);

        detailsLayout = (LinearLayout)findViewById(ViewIds.local_access_number_details_layout);
        numberText = (TextView)findViewById(ViewIds.local_access_number_number_tv);
        cityText = (TextView)findViewById(ViewIds.local_access_number_city_tv);
        descriptionText = (TextView)findViewById(ViewIds.local_access_number_description_tv);
        promptCheckBox = (CheckBox)findViewById(ViewIds.local_access_number_prompt_cb);
        promptText = (TextView)findViewById(ViewIds.local_access_number_prompt_tv);
        footerText = (TextView)findViewById(ViewIds.local_access_number_footer_tv);

        numberText.setText(number);
        cityText.setText(city);

        descriptionText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_DESCRIPTION"));
        promptText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_PROMPT_TEXT"));
        footerText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_FOOTER"));

        promptCheckBox.setChecked(accessNumberStore.isAccessNumberPromptEnabled());
        // Each click stores the new checked state in AppSettings at once; there is no separate
        // save step.
        promptCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick (View view) {
                AppSettings.getInstance().setAccessNumberPromptEnabled(((CheckBox)view).isChecked());
            }
        });

        detailsLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override public void onClick (View view) {
                         // If the list is not marked loaded: a non-empty cached list opens at
                         // once; an empty list after an error shows the error; an empty list
                         // without an error shows spinner 0 and sets loadingDialogPending, so
                         // onAccessNumbersLoaded opens the list later.
                         if (!citiesLoaded) {
                            // The list may already have been loaded before our listener was registered
                            if (numberManager.getAccessNumberList().isEmpty()) {
                                if (hasError) {
                                    showErrorDialog();
                                } else {
                                    showDialog(0);
                                    loadingDialogPending = true;
                                }
                            } else {
                                AccessNumberListActivity.start(LocalAccessNumber.this, 1);
                            }
                        } else {
                             AccessNumberListActivity.start(LocalAccessNumber.this, 1);
                        }
                    }
                }
        );
    }

    @Override protected void onDestroy ( ) {
        // Dismissed here so the dialog window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The activity caches the dialog for each id after the first showDialog, so this runs again
     * for an id only after removeDialog.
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
                // Error dialogs 1 and 2 only close on OK, and this screen stays open.
                dialog.setMessage(Stringer.get("ACCESS_NUMBER_NETWORK_ERROR"))
                        .setPositiveButton(Stringer.get("OK"), null);
                break;

            case 2:
                dialog.setMessage(Stringer.get("ACCESS_NUMBER_GENERAL_ERROR"))
                        .setPositiveButton(Stringer.get("OK"), null);
                break;

            case 3:
                // Settings are reset as soon as dialog 3 is built, before the user presses its
                // button; the button then restarts the app.
                AppSettings.getInstance().reset();
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET"))
                        .setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener() {

                            @Override public void onClick (View view) {

                                // Restart the app.
                                Main.restartApp(LocalAccessNumber.this);
                            }

                        })
                        .setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));

                break;

            default:
                break;
        }

        return dialog;
    }
}
