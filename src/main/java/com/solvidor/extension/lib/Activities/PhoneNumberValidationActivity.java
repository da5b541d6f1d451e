/*
 * Runs phone-number validation for a caller that starts it for result. Each onStart registers for
 * the account manager's outgoing-call validation event. It then finishes at once if the number is
 * already validated; otherwise it shows the initial prompt, a progress view or the failure dialog,
 * according to the voice session's state. Accepting the prompt requests call permissions (phone
 * state too on Android 12 and later), or shows a rationale when they are hard-denied; with
 * permissions held, a ValidationRequest is pushed and progress shows until the event arrives.
 * Success and the "later" path both return RESULT_OK; the event registration lives from onStart to
 * onStop.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import account.AccountManager;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;
import validation.ValidationRequest;
import events.EventBus;
import managers.VoiceManager;
import dialog.CustomAlertDialog;

public class PhoneNumberValidationActivity extends Activity {

    /**
     * Bundle key used to save and restore rationaleShown across recreation.
     */
    private static final String KEY_RATIONAL_DIALOG = "KEY_RATIONAL_DIALOG";

    /**
     * Spinner found in onCreate; its visibility is only changed through setProgressVisible.
     */
    protected View progressView;
    /**
     * Holds the receiver returned by EventBus.register in onStart, handed back to
     * EventBus.unregister in onStop; it is replaced on every start.
     */
    private BroadcastReceiver validationReceiver = null;
    /**
     * Set when the rationale dialog is built and never cleared in this class; while true and
     * permissions are missing, onStart shows none of the state dialogs.
     */
    private boolean rationaleShown = false;

    /**
     * Reached both when onStart finds the number already validated and when the validation event
     * reports success. Wifi_3g is stored as the calling option before finishing, replacing any
     * earlier choice.
     */
    private void finishValidation() {
        Logger.get().debug("PhoneNumberValidationActivity:finishPhoneNumberValidation() ");
        setProgressVisible(false);
        setResult(Activity.RESULT_OK);
        AppSettings.CallingOption callingOption = AppSettings.CallingOption.Wifi_3g;
        AppSettings.getInstance().setCallingOption(callingOption);
        Logger.get().debug("PhoneNumberValidationActivity:finishPhoneNumberValidation() setting default calling option to: "
                + callingOption);
        finish();
    }

    /**
     * Same permission set the initial dialog requests, so from Android 12 both CALL_PHONE and
     * READ_PHONE_STATE must be held for this to return true.
     */
    private boolean hasCallPermissions() {
        // For Android 12 read phone state permission
        ArrayList<String> permissions = new ArrayList<>(Collections.singletonList(Manifest.permission.CALL_PHONE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        return Permissions.hasPermission(this, permissions.toArray(new String[0]));
    }

    /**
     * The caller's requestCode comes back with RESULT_OK after success or "later". Cancelling the
     * initial or failed dialog finishes without setResult, so the caller then gets Activity's
     * default RESULT_CANCELED.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MobileExtensionBaseApplication.getSdk(activity).getActivityClass(PhoneNumberValidationActivity.class));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The outcome of the pushed request does not return here; it arrives through the validation
     * event listener registered in onStart.
     */
    private void startValidation() {
        setProgressVisible(true);
        final ValidationRequest message = new ValidationRequest(this);
        AccountManager.getInstance().handlePush(message);
    }

    /**
     * The change is posted to the view, so it runs on the UI thread whichever thread calls this.
     */
    protected void setProgressVisible(final boolean visible) {
        progressView.post(new Runnable() {
            public void run() {
                progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.get().debug("PhoneNumberValidationActivity:onCreate() ");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.phone_number_validation);
        progressView = findViewById(ViewIds.pnva_progress);
        // Restores the rationale flag so a recreated activity still holds back the state dialogs
        // while permissions are missing.
        if (savedInstanceState != null) {
            rationaleShown = savedInstanceState.getBoolean(KEY_RATIONAL_DIALOG);
        }
    }

    /**
     * Called by showDialog once per ID; the framework caches the result until removeDialog. An
     * unknown ID throws an Error.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);

        switch (id) {
            case DIALOG_ID_INITIAL_PHONE_NUMBER_VALIDATION:
                dialog.setMessage(Stringer.get("PHONE_NUMBER_VALIDATION_INITIAL_MSG"))
                        .setPositiveButton(Stringer.get("PHONE_NUMBER_VALIDATION_POSITIVE_BTN"),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // For Android 12 read phone state permission
                                        ArrayList<String> permissions = new ArrayList<>(Collections.singletonList(Manifest.permission.CALL_PHONE));
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                            permissions.add(Manifest.permission.READ_PHONE_STATE);
                                        }
                                        // This is the initial dialog
                                        if (Permissions.isHardDeny(PhoneNumberValidationActivity.this, permissions.toArray(new String[0]))) {
                                            showDialog(DIALOG_ID_PERMISSION_RATIONAL);
                                        } else {
                                            // startValidation runs here only when
                                            // requestPermission returns true; otherwise the flow
                                            // resumes in onRequestPermissionsResult.
                                            if (Permissions.requestPermission(PhoneNumberValidationActivity.this,
                                                    permissions.toArray(new String[0]),
                                                    REQUEST_PERM_CALL)) {
                                                startValidation();
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(Stringer.get("PHONE_NUMBER_VALIDATION_NEGATIVE_BTN"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showDialog(DIALOG_ID_PHONE_NUMBER_LATER_VALIDATION);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Backing out of the initial prompt finishes without setting a
                                // result.
                                PhoneNumberValidationActivity.this.finish();
                            }
                        });
                break;
            case DIALOG_ID_PHONE_NUMBER_VALIDATION_FAILED:
                dialog.setMessage(Stringer.get("PHONE_NUMBER_VALIDATION_FAILED_MSG"))
                        .setPositiveButton("Ok",
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // OK cancels rather than dismisses, so the cancel listener
                                        // below runs and finishes the activity.
                                        dialog.cancel();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PhoneNumberValidationActivity.this.finish();
                    }
                });
                break;
            case DIALOG_ID_PHONE_NUMBER_LATER_VALIDATION:
                dialog.setMessage(Stringer.get("WELCOME_DIALOG_LATER_LOAD_PHONE_NUMBER_VALIDATION_MESSAGE"))
                        .setPositiveButton(Stringer.get("WELCOME_DIALOG_LATER_LOAD_PHONE_NUMBER_VALIDATION_ACCEPT"), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Every dismissal of this dialog, by its button or otherwise,
                                // returns RESULT_OK, so postponing reports the same result as a
                                // completed validation.
                                PhoneNumberValidationActivity.this.setResult(Activity.RESULT_OK);
                                PhoneNumberValidationActivity.this.finish();
                            }
                        });
                break;
            case DIALOG_ID_PERMISSION_RATIONAL:
                // Recorded as the dialog is built; from then on, onStart leaves this rationale on
                // screen instead of showing a state dialog while permissions are still missing.
                rationaleShown = true;
                dialog.setMessage(Stringer.get("PHONE_NUMBER_VALIDATION_PERMISSION_RATIONALE"))
                        .setPositiveButton("OK", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the rationale finishes the activity unless the
                                // permissions are now held, in which case it stays for the next
                                // onStart.
                                if (!hasCallPermissions()) {
                                    PhoneNumberValidationActivity.this.finish();
                                }
                            }
                        });
                break;
            default:
                throw new Error("missing dialog ID " + id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        Logger.get().debug("PhoneNumberValidationActivity:onDestroy() ");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, an empty result array or still-missing permissions all lead to
        // the "later" dialog.
        if ((requestCode == REQUEST_PERM_CALL)
                && (grantResults.length > 0) && hasCallPermissions()) {
            startValidation();
        } else {
            showDialog(DIALOG_ID_PHONE_NUMBER_LATER_VALIDATION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_RATIONAL_DIALOG, rationaleShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.get().debug("PhoneNumberValidationActivity:onStart() ");
        // Registered before the state check, so the result of a request already in progress
        // reaches this listener. Each event either finishes or shows the failure dialog, and then
        // disconnects the account manager in both cases.
        validationReceiver = EventBus.register(this, "com.solvidor.account.AccountManager.outgoingCallValidation", new EventBus.Listener() {
            @Override
            public void onEvent(Enum event, Serializable payload) {
                if (AccountManager.getInstance().isPhoneNumberValidated()) {
                    finishValidation();
                } else {
                    showDialog(DIALOG_ID_PHONE_NUMBER_VALIDATION_FAILED);
                }
                AccountManager.getInstance().disconnect();
            }
        });
        if (AccountManager.getInstance().isPhoneNumberValidated()) {
            Logger.get().debug("PhoneNumberValidationActivity:onStart() phone number is already validated");
            finishValidation();
        } else {
            VoiceManager.ValidationState state = AccountManager.getInstance().getVoiceSession();
            // If the rationale was shown and permissions are still missing, nothing is shown here;
            // otherwise any cached rationale is dropped before the state decides which dialog
            // appears.
            if (!rationaleShown || hasCallPermissions()) {
                Logger.get().debug("PhoneNumberValidationActivity:onStart() phone number is not validated the state is " + state);
                removeDialog(DIALOG_ID_PERMISSION_RATIONAL);
                switch (state) {
                    case IDLE:
                        showDialog(DIALOG_ID_INITIAL_PHONE_NUMBER_VALIDATION);
                        break;
                    // Only the spinner is shown; the result comes through the listener above.
                    case IN_PROGRESS:
                        setProgressVisible(true);
                        break;
                    // A finished session whose number is not validated counts as a failure, and
                    // the account manager is disconnected just as the listener does.
                    case FINISH:
                        showDialog(DIALOG_ID_PHONE_NUMBER_VALIDATION_FAILED);
                        AccountManager.getInstance().disconnect();
                        break;
                    // Any other state is treated like IDLE and gets the initial prompt.
                    default:
                        showDialog(DIALOG_ID_INITIAL_PHONE_NUMBER_VALIDATION);
                        break;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        Logger.get().debug("PhoneNumberValidationActivity:onStop() ");
        super.onStop();
        // Hides the spinner and drops the event registration; the next onStart registers again and
        // rebuilds the screen from the account state.
        setProgressVisible(false);
        EventBus.unregister(this, validationReceiver);
    }

    /**
     * Managed-dialog IDs passed to showDialog and removeDialog and switched on in onCreateDialog.
     */
    static final int DIALOG_ID_INITIAL_PHONE_NUMBER_VALIDATION = 1000;
    static final int DIALOG_ID_PHONE_NUMBER_VALIDATION_FAILED = 1001;
    static final int DIALOG_ID_PHONE_NUMBER_LATER_VALIDATION = 1002;
    static final int DIALOG_ID_PERMISSION_RATIONAL = 1003;

    /**
     * Request code passed to requestPermission and checked in onRequestPermissionsResult.
     */
    protected static final int REQUEST_PERM_CALL = 1;
}
