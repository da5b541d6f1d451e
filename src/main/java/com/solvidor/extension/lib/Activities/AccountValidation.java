/*
 * Runs the credential screen for linking this device to an account. The number field drives the
 * Next button's enabled state. onNextClicked gates submitCredentials on terms acceptance, and
 * submitCredentials shows loading dialog 3 and calls AccountManager.registerDevice. EventBus
 * listeners registered in onStart and removed in onStop turn the registration, properties and
 * ringing-status results into numbered dialogs built by onCreateDialog, or into
 * proceedToNextScreen. The "return" extra hides the terms views and picks Main over Welcome, and
 * proceedToNextScreen chooses among three outcomes by the account region.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvidor.Utils.TrackerActivity;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Region;
import com.solvidor.infrastructure.utils.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import account.AccountManager;
import app.blocking.BlockedNumbersManager;
import app.calls2.AccessNumberManager;
import app.calls2.CallManager;
import app.calls2.FlowControlProvider;
import app.calls2.RegionManager;
import app.core.AppAnalytics;
import app.core.AnalyticsTracker;
import dialog.CustomAlertDialog;
import errors.GetPropertiesError;
import events.EventBus;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;

/**
 * Dialogs use the Activity showDialog/removeDialog API, so each id is built once in onCreateDialog
 * and reused until removeDialog drops it; id 3 is removed after each result so the spinner can be
 * shown again on the next attempt.
 */
public class AccountValidation extends TrackerActivity {
    protected TextView troubleButton;
    protected Button nextButton;

    protected EditText solvidorNumberInput;
    protected EditText passwordInput;
    protected String countryCode;
    protected AppSettings accountSettings;

    protected AccountManager extensionModel;
    protected CheckBox tosCheckBox;
    protected TextView tosLink;
    protected TextView tosPrefixText;

    /**
     * The three receivers are set in onStart and passed to EventBus.unregister in onStop, so each
     * is registered only while the activity is started.
     */
    private BroadcastReceiver registrationReceiver = null;
    private BroadcastReceiver propertiesReceiver = null;
    private BroadcastReceiver ringingStatusReceiver = null;

    /**
     * Attached to both input fields, but it only re-runs updateNextButtonState, which reads the
     * number field alone; typing a password re-checks the button without affecting the outcome.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateNextButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Called from the ringing-status listener once that result is accepted; the region comes from
     * the account region, not from the phone's ISO country used in submitCredentials.
     */
    private void proceedToNextScreen() {
        Logger.get().debug("AccountValidation:finishFTFMoveToNextActivity() ");

        Region region = RegionManager.getRegion(AccountManager.getInstance().getAccountRegion());
        switch (region) {
            // An unknown or unsupported region marks the account unregistered and shows dialog 14
            // (the unsupported-region message); the activity stays open so the user can dismiss
            // it.
            case NOT_SUPPORTED:
            case NONE:
                Logger.get().error("AccountValidation:onRegisterExtensionResponse() - region is not supported");
                AccountManager.getInstance().setRegistered(false);
                showDialog(14);
                break;
            // Canada opens the access-number screen with request code 100 and does not finish
            // here; onActivityResult finishes this screen and starts Welcome when that screen
            // returns RESULT_OK.
            case CANADA:
                AccessNumberManager.init(getApplication());
                BlockedNumbersManager.getInstance().refreshBlockedNumbers();
                AccessNumberOverview.start(AccountValidation.this, 100);
                break;
            default:
                AccountManager.getInstance().setRegistered(true);
                BlockedNumbersManager.getInstance().refreshBlockedNumbers();

                // finish() only schedules teardown, so the Main or Welcome launch below still
                // runs; RESULT_OK goes to whichever activity started this one for a result.
                setResult(RESULT_OK);
                finish();

                // "return" is the same extra that hides the terms views in onCreate and skips the
                // terms check in onNextClicked.
                if (this.getIntent().getBooleanExtra("return", false)) {
                    Main.launch(this);
                } else {
                    Welcome.start(this);
                }
                break;
        }
    }

    /**
     * Maps a failed properties fetch to a dialog: a network error shows 22, which finishes the app
     * on OK; the two failure kinds show 23, the reset message; anything else shows the generic
     * failure 9.
     */
    private void handleGetPropertiesError(GetPropertiesError errorContent) {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountValidation:handleErrorGetProperties() ");
        // Drops the loading spinner before the error dialog appears so the two do not stack.
        removeDialog(3);
        switch(errorContent) {
            case NetworkError:
                showDialog(22);
                break;
            case GetPropertiesFailure:
            case HashedEndpointFailure:
                showDialog(23);
                break;
            default:
                showDialog(9);
                break;
        }
    }

    /**
     * Gets only statuses the listener has already treated as errors, and the listener removes
     * dialog 3 first, so no spinner handling is needed here; RINGING_STATUS_FAILURE shows dialog
     * 23 and all others the generic dialog 9.
     */
    private void handleRingingStatusError(CallManager.RingingStatus errorContent) {
        Logger.get().debug(ILogger.eTag.CALLS, "AccountValidation:handleErrorRingingStatus() ");
        switch (errorContent) {
            case RINGING_STATUS_FAILURE:
                showDialog(23);
                break;
            default:
                showDialog(9);
                break;
        }
    }

    /**
     * Turns a registration failure code into its dialog, for example AuthFailed shows dialog 1,
     * which clears the password on OK, and the not-US, toll-free and VDV codes show 11 to 13,
     * which lead to the Registration screen; unlisted codes fall back to dialog 9.
     */
    private void handleRegistrationError(GetPropertiesError errorContent) {
        removeDialog(3);
        switch (errorContent) {
            case RetryLimit:
                showDialog(2);
                break;
            case ExtensionsLimit:
                showDialog(4);
                break;
            case AccountLocked:
                showDialog(6);
                break;
            case NotUSNumber:
                showDialog(11);
                break;
            case ExtTollFreeNumber:
                showDialog(12);
                break;
            case ExtVDVNumber:
                showDialog(13);
                break;
            case SolvidorAccountLocked:
            case AccountNotActive:
                showDialog(10);
                break;
            case AuthFailed:
            case E164FailtureSolvidorNumber:
                showDialog(1);
                break;
            case NetworkError:
                showDialog(22);
                break;
            default:
                showDialog(9);
                break;
        }
    }

    /**
     * Runs after a successful registration event, and in onStart when the account is already
     * registered; it reads both numbers back from AccountManager rather than from the input
     * fields.
     */
    private void loadProperties() {
        Logger.get().debug("AccountValidation:getProperties() ");
        AccountManager accountManager = AccountManager.getInstance();
        String solvidorNumber = accountManager.getSolvidorNumber();
        String extensionNumber = accountManager.getMobileNumberE164Digits();

        // The same two values go to Crashlytics custom keys and to an analytics info event.
        setCrashlyticsKeys(solvidorNumber, extensionNumber);
        logNumbers(solvidorNumber, extensionNumber);
        FlowControlProvider.getInstance().updateLanguage();
    }

    /**
     * Sends one analytics event whose map holds the two numbers under fixed key names.
     */
    private void logNumbers(String solvidorNumber, String extensionNumber) {
        AppAnalytics analyticsEvents = AppAnalytics.getInstance(getApplicationContext());

        Map<String, Object> params = new HashMap<>();
        params.put("solvidorNumber", solvidorNumber);
        params.put("extensionNumber", extensionNumber);
        analyticsEvents.trackInfo(params);
    }

    /**
     * Custom keys are attached to later Crashlytics reports; setting the same key again replaces
     * its value.
     */
    private void setCrashlyticsKeys(String solvidorNumber, String extensionNumber) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("solvidorNumber", solvidorNumber);
        firebaseCrashlytics.setCustomKey("extensionNumber", extensionNumber);
    }

    /**
     * Passes request code -1, and Android's startActivityForResult with a negative code acts like
     * startActivity, so no result comes back to the caller.
     */
    public static void launch(Activity launchingActivity, boolean isReturning, boolean hasChangedCredentials) {
        launchForResult(launchingActivity, isReturning, hasChangedCredentials, -1);
    }

    /**
     * Both flags travel as intent extras, "return" and "credentials_changed", which onCreate and
     * onNextClicked read back.
     */
    public static void launchForResult(Activity launchingActivity, boolean isReturning, boolean hasChangedCredentials, int requestCode) {
        // The activity class to start is looked up through the SDK object with
        // AccountValidation.class as the key, not hard-coded.
        Class<?> accountValidationActivity = MobileExtensionBaseApplication.getSdk(launchingActivity).getActivityClass(AccountValidation.class);
        Intent intent = new Intent(launchingActivity, accountValidationActivity);
        intent.putExtra("return", isReturning);
        intent.putExtra("credentials_changed", hasChangedCredentials);
        launchingActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when the text starts with '0' or with "44"; it reads two characters, so the caller must
     * make sure the text has at least two.
     */
    protected boolean startsWithInvalidPrefix(Editable text) {
        return text.charAt(0) == '0' || (text.charAt(0) == '4' && text.charAt(1) == '4');
    }

    /**
     * Builds dialog 0, opened from the trouble link: a grey go-back button with no listener, which
     * just closes it, and a call-care button.
     */
    protected void configureTroubleDialog(CustomAlertDialog dialog) {
        dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_TROUBLE_MESSAGE"))
            .setNegativeButtonWithBackground(Stringer.get("ACCOUNT_VALIDATION_GO_BACK"), null, DrawableIds.solvidor_button_grey)
            .setNeutralButton(Stringer.get("ACCOUNT_VALIDATION_CALL_CARE"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The care number is a localized string parsed as a URI; only an absolute URI,
                    // one with a scheme, is sent to ACTION_VIEW, and otherwise the tap does
                    // nothing.
                    Uri phoneUri = Uri.parse(Stringer.get("CALL_CARE_NUMBER"));
                    if (phoneUri.isAbsolute()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, phoneUri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            })
            .setTitleVisible(true)
            .setTitle(Stringer.get("ACCOUNT_VALIDATION_TROUBLE_TITLE"));
    }

    /**
     * The length counts digits after removing dashes, but the prefix checks below read the raw
     * text, dashes included.
     */
    protected void updateNextButtonState() {
        int phoneNumberLength = solvidorNumberInput.getText().toString()
                .replaceAll("-", "").length();
        // remove dash from pasted text
        Editable text = solvidorNumberInput.getText();

        // For GB the button is enabled only for 10 to 12 characters that begin with '0' or "44":
        // "07123-456789" gives length 11 with a leading '0' and enables it, while "7123456789" has
        // length 10 but no such prefix and disables it. A length under 10 skips the prefix call,
        // so the two-character read is always in range.
        if (countryCode != null && countryCode.equals("GB")) {
            if (phoneNumberLength < 10 || phoneNumberLength > 12
                    || !startsWithInvalidPrefix(text)) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        } else {
            // Elsewhere the button is enabled for exactly 10 digits, or for 11 digits whose first
            // character is '1': "5551234567" and "15551234567" enable it, while "25551234567" does
            // not. An empty field has length 0 and short-circuits before charAt, so it cannot
            // throw.
            if (phoneNumberLength != 10
                    && (phoneNumberLength != 11 || (text.charAt(0) != '1'))) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }

    }

    /**
     * Result code 2 from any child restarts the app through Main; request 100 is the Canada
     * access-number screen started by proceedToNextScreen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            Main.restartApp(this);
        }
        // Passes the child's RESULT_OK on to this activity's caller before moving on to Welcome.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
            Welcome.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header, terms prefix and every button label come from Stringer keys rather than the
        // layout, so text changes go to the string tables.
        this.setContentView(LayoutIds.account_validation);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(Stringer.get("ACCOUNT_VALIDATION_TITLE"));

        TextView textview = (TextView) findViewById(ViewIds.account_validation_tv_header);
        textview.setText(Stringer.get("ACCOUNT_VALIDATION_HEADER"));
        tosPrefixText = (TextView) findViewById(ViewIds.account_validation_tv_toslink_pre);
        tosPrefixText.setText(Stringer.get("ACCOUNT_VALIDATION_TOS_PRE"));

        accountSettings = AppSettings.getInstance();
        extensionModel = AccountManager.getInstance();
        // countryCode is read once here; updateNextButtonState uses it to choose between the GB
        // and non-GB rules.
        countryCode = extensionModel.getMobileIsoCountryName();

        nextButton = (Button) findViewById(ViewIds.account_validation_btn_next);
        troubleButton = (TextView) findViewById(ViewIds.account_validation_btn_trouble);

        solvidorNumberInput = (EditText) findViewById(ViewIds.account_validation_et_solvidor_number);
        passwordInput = (EditText) findViewById(ViewIds.account_validation_et_password);

        nextButton.setText(Stringer.get("ACCOUNT_VALIDATION_BUTTON_NEXT"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        SpannableString trouble = new SpannableString(Stringer.get("ACCOUNT_VALIDATION_BUTTON_TROUBLE"));
        trouble.setSpan(new UnderlineSpan(), 0, trouble.length(), 0);
        troubleButton.setText(trouble);

        troubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });

        // Enter on the password field only re-checks the button; returning false leaves the key to
        // the field's default handling.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            updateNextButtonState();
                    }
                }
                return false;
            }
        });

        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setHint(Stringer.get("ACCOUNT_VALIDATION_PASSWORD_HINT"));
        // Setting the default typeface before the password transformation makes the hint and
        // masked text use the normal font.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        solvidorNumberInput.addTextChangedListener(textWatcher);
        solvidorNumberInput
                .setHint(Stringer.get("ACCOUNT_VALIDATION_USERNAME_HINT"));

        tosCheckBox = (CheckBox) findViewById(ViewIds.account_validation_checkbox_tos);
        tosLink = (TextView) findViewById(ViewIds.account_validation_tv_toslink);
        tosLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfService();
            }
        });
        SpannableString tosName = new SpannableString(Stringer.get("ACCOUNT_VALIDATION_TOS_POST"));
        tosName.setSpan(new UnderlineSpan(), 0, tosName.length(), 0);
        tosLink.setText(tosName);

        // A checkbox tap writes straight to AppSettings, which is what onNextClicked reads, so the
        // stored flag, not the view, decides whether Next proceeds.
        tosCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSettings.setTosAccepted(tosCheckBox.isChecked());
            }
        });

        // Returning users never see the terms views, and onNextClicked skips the acceptance check
        // for them.
        if (this.getIntent().getBooleanExtra("return", false)) {
            tosCheckBox.setVisibility(View.GONE);
            tosLink.setVisibility(View.GONE);
            tosPrefixText.setVisibility(View.GONE);
        }

        // Opening the screen because the credentials changed shows dialog 1, the invalid phone or
        // account message, right away.
        boolean hasChangedCredentials = this.getIntent().getBooleanExtra("credentials_changed", false);
        if (hasChangedCredentials) {
            showDialog(1);
        }
    }

    /**
     * The screen view sent here is named after the class and the dialog id, for example a name
     * ending in ".onCreateDialog.3" for the spinner, and it is sent only when a dialog is first
     * built or rebuilt after removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AnalyticsTracker.getInstance().sendScreenView(this.getLocalClassName() + ".onCreateDialog." + id);

        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        // Non-cancelable, so back presses do not close these dialogs; only their buttons do, and a
        // null listener just closes the dialog.
        dialog.setCancelable(false);

        Hashtable<Integer, CustomAlertDialog> dialogs = new Hashtable<Integer, CustomAlertDialog>();

        // Shared by dialogs 11, 12 and 13: it reports RESULT_OK to the caller, finishes this
        // screen and opens Registration.
        View.OnClickListener notUSNumberRegisterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                Registration.start(AccountValidation.this);
            }
        };

        switch (id) {
            case 8:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_READ_TOS")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 4:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_MAX_EXTENSIONS")).setPositiveButton(
                        Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Main.finishApp(AccountValidation.this);
                            }
                        });
                break;

            case 2:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_REGISTRATION_ERROR")).setPositiveButton(
                        Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Main.finishApp(AccountValidation.this);
                            }
                        });
                break;

            case 6:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_ACCOUNT_LOCKED")).setPositiveButton(
                        Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Main.finishApp(AccountValidation.this);
                            }
                        });
                break;

            case 9:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_REGISTRATION_FAILED")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            // The spinner dialog has no buttons, so it stays open until removeDialog(3) in an
            // event handler, in onStop, or in handleGetPropertiesError or handleRegistrationError.
            case 3:
                dialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE"))
                        .setCancelable(false);
                break;

            case 5:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_REGISTRATION_FAILED")).setPositiveButton(
                        Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Main.finishApp(AccountValidation.this);
                            }
                        });
                break;

            // Clearing the password on OK keeps the number the user typed so that only the
            // password has to be re-entered.
            case 1:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_INVALID_PHONE_OR_ACCOUNT")).setPositiveButton(
                        Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                passwordInput.setText("");
                            }
                        });
                break;

            case 11:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_NOT_US_NUMBER")).setPositiveButton(
                        Stringer.get("ACCOUNT_VALIDATION_NOT_US_NUMBER_ACCEPT"),
                        notUSNumberRegisterListener);
                break;

            case 12:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_TOLL_FREE_NUMBER")).setPositiveButton(
                        Stringer.get("ACCOUNT_VALIDATION_TOLL_FREE_NUMBER_ACCEPT"),
                        notUSNumberRegisterListener);
                break;

            case 13:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VDV_NUMBER")).setPositiveButton(
                        Stringer.get("ACCOUNT_VALIDATION_VDV_NUMBER_ACCEPT"),
                        notUSNumberRegisterListener);
                break;

            case 10:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_SOLVIDOR_ACCOUNT_LOCKED")).setPositiveButton(
                        Stringer.get("ACCOUNT_VALIDATION_SOLVIDOR_ACCOUNT_LOCKED_ACCEPT"),
                        null);
                break;

            case 23:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_RESET")).setPositiveButton(
                        Stringer.get("ACCOUNT_VALIDATION_SOLVIDOR_ACCOUNT_RESET_ACCEPT"),
                        null);
                break;

            case 22:
                dialog.setMessage(Stringer.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE")).setPositiveButton(
                        Stringer.get("UTILS_NO_INTERNET_CONNECTION_ACCEPT"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Main.finishApp(AccountValidation.this);
                            }
                        });
                break;

            case 14:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_UNSUPPORTED_REGION")).setPositiveButton(
                Stringer.get("OK"), null);
                break;

            case 24:
                dialog.setMessage(Stringer.get("REGISTRATION_ACCOUNT_SUSPENDED")).setPositiveButton(
                        Stringer.get("REGISTRATION_ACCOUNT_SUSPENDED_ACCEPT"),
                        null);
                break;

            case 15:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_EXISTS_IN_INVENTORY")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 16:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_OTHER")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 17:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_BLACKLISTED")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 18:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_TOO_MANY_CHANGES")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 19:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_MAX_EXCEEDED")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 20:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_SYSTEM_NOT_AVAILABLE")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            case 21:
                dialog.setMessage(Stringer.get("ACCOUNT_VALIDATION_VRF_BILLING_NOT_STARTED")).setPositiveButton(
                        Stringer.get("OK"), null);
                break;

            // Dialog 0 is the trouble dialog opened from the trouble link.
            case 0:
                configureTroubleDialog(dialog);
                break;

            // An unknown id still returns a dialog, but with no message or buttons set.
            default:
                break;
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountValidation.onDestroy");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.get().debug("AccountValidation:onRestoreInstanceState() ");
        super.onRestoreInstanceState(savedInstanceState);
        // super restores the saved view state, including the checkbox; re-reading the stored flag
        // afterward makes the checkbox match AppSettings.
        tosCheckBox.setChecked(accountSettings.isTosAccepted());
    }

    /**
     * Listeners are registered on every start and removed on every stop, so results that arrive
     * while the activity is stopped are not handled here.
     */
    @Override
    protected void onStart() {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountValidation.onStart");
        super.onStart();

        // onStop clears the stored flag, so after any stop the checkbox comes back unchecked and
        // the terms must be accepted again.
        tosCheckBox.setChecked(accountSettings.isTosAccepted());

        // An account already marked registered goes straight to loadProperties without a new
        // registerDevice call.
        if (extensionModel.isRegistered()) {
            loadProperties();
        }

        registrationReceiver = EventBus.register(this, "com.solvidor.account.AccountManager.extensionRegistration", new EventBus.Listener() {
            @Override
            public void onEvent(Enum eventType, java.io.Serializable errorContent) {
                Logger.get().debug("AccountValidation:register()");
                // A null event type is treated as GeneralError, so it falls through to the generic
                // failure dialog 9 in handleRegistrationError.
                GetPropertiesError error = (eventType == null) ? GetPropertiesError.GeneralError: (GetPropertiesError) eventType;
                if (error == GetPropertiesError.NoError) {
                    loadProperties();
                } else {
                    handleRegistrationError(error);
                }
            }
        });

        propertiesReceiver = EventBus.register(this, "com.solvidor.extension.lib.Model.getPropertiesFinished", new EventBus.Listener() {
            @Override
            public void onEvent(Enum eventType, java.io.Serializable errorContent) {
                Logger.get().debug("AccountValidation:onReceive() getProperties");
                // A success here does nothing; the screen moves on only through the ringing-status
                // listener below.
                GetPropertiesError error = (eventType == null) ? GetPropertiesError.GeneralError: (GetPropertiesError) eventType;
                if (error != GetPropertiesError.NoError) {
                    Logger.get().debug("AccountValidation:onReceive() getPropertiesFailed");
                    handleGetPropertiesError(error);
                }
            }
        });

        // A null status is treated as ERROR, which the condition below sends to
        // handleRingingStatusError.
        ringingStatusReceiver = EventBus.register(this, "com.solvidor.extension.lib.Model.ringingStatusFinished", new EventBus.Listener() {
            @Override
            public void onEvent(Enum eventType, java.io.Serializable errorContent) {
                CallManager.RingingStatus ringingStatusError = (eventType == null) ? CallManager.RingingStatus.ERROR : (CallManager.RingingStatus) eventType;

                // The spinner is removed for every ringing result, success or failure, before the
                // next dialog or screen.
                removeDialog(3);
                // Treated as an error when the status is not NO_ERROR, except
                // INCOMING_CALL_IS_NOT_ALLOWED while canIgnoreIncomingCall() is false, which
                // proceeds like NO_ERROR; with canIgnoreIncomingCall() true, that status goes to
                // the error dialog.
                if (ringingStatusError != CallManager.RingingStatus.NO_ERROR
                        && (ringingStatusError != CallManager.RingingStatus.INCOMING_CALL_IS_NOT_ALLOWED
                        || AppSettings.getInstance().canIgnoreIncomingCall())) {
                    handleRingingStatusError(ringingStatusError);
                } else {
                    proceedToNextScreen();
                }
            }
        });
    }

    /**
     * Order matters: the spinner is removed and the terms flag reset before the receivers are
     * unregistered, so a return to this screen starts with no spinner and an unchecked box.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountValidation onStop");
        removeDialog(3);

        // Acceptance only counts within one visible session: leaving the screen, even to read the
        // terms, clears it.
        accountSettings.setTosAccepted(false);
        tosCheckBox.setChecked(accountSettings.isTosAccepted());

        EventBus.unregister(this, registrationReceiver);
        EventBus.unregister(this, propertiesReceiver);
        EventBus.unregister(this, ringingStatusReceiver);
    }

    /**
     * Registration starts only after the TOS has been accepted, or at once for a returning user,
     * who is not shown the checkbox; otherwise dialog 8 asks the user to read it.
     */
    protected void onNextClicked() {
        if (accountSettings.isTosAccepted() || this.getIntent().getBooleanExtra("return", false)) {
            submitCredentials();
        } else {
            showDialog(8);
        }
    }

    /**
     * Opens the terms screen; the checkbox still has to be ticked here afterward for onNextClicked
     * to proceed.
     */
    protected void openTermsOfService() {
        TermsOfService.launch(this);
    }

    protected void submitCredentials() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both fields are passed because the keyboard may be attached to either one's window
        // token.
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(solvidorNumberInput.getWindowToken(), 0);
        // The spinner stays up until one of the onStart listeners removes it, so those listeners
        // must be registered before this runs.
        showDialog(3);

        MobileExtensionBaseApplication.getExtension(this).prepareRegistration();

        // The language code comes from the region of the phone's ISO country, not the account
        // region used later in proceedToNextScreen.
        Region region = RegionManager.getRegion(AccountManager.getInstance().getMobileIsoCountryName());
        String language = Utils.getLanguageNameAndRegion(region);

        // The typed number is sent as raw text, dashes included, along with the device's E.164
        // digits, the ISO country and the configured device name; the outcome comes back through
        // the registration event handled in onStart.
        AccountManager.getInstance().registerDevice(
                this, extensionModel.getMobileNumberE164Digits(), language,
                solvidorNumberInput.getText().toString(), passwordInput.getText().toString(),
                extensionModel.getMobileIsoCountryName(), accountSettings.getDeviceName());
    }
}
