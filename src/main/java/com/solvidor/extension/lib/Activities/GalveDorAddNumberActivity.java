/*
 * Accepts a phone number, typed or picked from contacts, and submits it to BlockedNumbersManager,
 * then shows a share dialog or an alert depending on the result. Typed input is reformatted as the
 * user types, and the add button is enabled once more than three characters remain after stripping
 * separators. Picking a contact needs the contacts permission: request code 2 is for the
 * permission and code 1 for the picker. The activity registers as a manager listener between
 * onCreate and onDestroy, and the add callbacks dismiss the progress dialog that addNumber shows.
 * When started with "number_to_add", the UI is hidden and the number is submitted immediately.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.Permissions;

import account.AccountManager;
import app.core.AnalyticsTracker;
import app.calls2.CallResultCode;
import app.calls2.CallResultListener;
import app.galvedor.BlockedNumbersManager;
import app.resources.ContactLookup;
import app.resources.ContactLookup.ContactDetails;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class GalveDorAddNumberActivity extends SolvidorAppCompatActivity implements CallResultListener {
    private EditText numberField;
    private ImageButton addButton;
    private View clearButton;

    private void addNumber() {
        // The number is sent as it appears in the field, formatting spaces included.
        String number = numberField.getText().toString();

        // The contact name goes along with the number when a contact matches; otherwise null is
        // passed.
        ContactDetails details = ContactLookup.fromNumber(this, number);
        BlockedNumbersManager.getInstance().addNumbers(new String[] {number},
               new String[] {details != null ? details.displayName : null});
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(numberField.getWindowToken(), 0);
        // Dismissed in onAddResult or onRequestFailed.
        showProgressDialog(Stringer.get("UPDATING"));
    }

    private void updateAddButton() {
        addButton.setEnabled(isNumberValid());
    }

    private String getNumberToAdd() {
        return getIntent().getStringExtra("number_to_add");
    }

    private String getSource(){
        // getCallingActivity is null when the activity was started without a result request, as
        // startTransparent does. That case gets the GalveDorView label and start gets
        // "RecentView", so the analytics events record the entry point.
        return getCallingActivity() == null ? "GalveDorView_AddOriginatingNumber_AddNumberView" : "RecentView";
    }

    private boolean hasNumberToAdd() {
        return (getNumberToAdd() != null);
    }

    private boolean isNumberValid() {
        // Separators are stripped before counting, so "12 34" counts as 4 characters and is valid,
        // while "555" is not.
        return (PhoneNumberUtils.stripSeparators(numberField.getText().toString()).length() > 3);
    }

    private void hideRoot() {
       findViewById(ViewIds.call_turnaround_add_number_root).setVisibility(View.GONE);
    }

    private void showNoPermission() {
        // The third argument reflects whether the screen was opened to add a given number.
        showAlertAndFinish("No Permission", "Please enable contacts permission", hasNumberToAdd());
    }

    private void showShareExplanation() {
        showShareDialog(Stringer.get("CALL_TURN_AROUND_SHARE_EXPLANATION"));
    }

    private void showShareDialog(String s) {
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton(Stringer.get("SHARE"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, Stringer.get("CALL_TURN_AROUND_SHARE_SUBJECT"));
                // The share body is the localized text followed by the feature page address.
                sendIntent.putExtra(Intent.EXTRA_TEXT, Stringer.get("CALL_TURN_AROUND_SHARE_BODY") + "https://www.homephone.example/features/boomerang/");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, Stringer.get("CALL_TURN_AROUND_SHARE_VIDEO_WITH")));
            }
        }).setNegativeButton(Stringer.get("CANCEL"), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Any dismissal, whether share, cancel or back, finishes the activity.
            public void onDismiss(DialogInterface dialog) {
                GalveDorAddNumberActivity.this.finish();
            }
        }).show();
        // This event fires when the dialog is shown, before the user chooses to share.
        AnalyticsTracker.getInstance().sendEvent("Boomerang", getSource() + " Video Shared", null, 0);
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GalveDorAddNumberActivity.class), requestCode);
    }

    public static void startTransparent(Activity activity, int requestCode, String number) {
        Intent intent = new Intent(activity, GalveDorAddNumberTransparentActivity.class);
        intent.putExtra("number_to_add", number);
        // Started without a result, so requestCode is not used and getSource reports the
        // GalveDorView label.
        activity.startActivity(intent);
    }

    private void pickContact() {
        // The picked contact returns to onActivityResult under request code 1.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
    }

    @Override
    public void onRemoveResult(CallResultCode resultCode, String message) {
    }

    @Override
    public void onRequestFailed(CallResultCode status) {
        dismissProgressDialog();
        showAlertAndFinish(Stringer.get("CALL_TURN_AROUND_UNABLE_TO_ADD_NUMBER"), status.getMessage(), hasNumberToAdd());
        AnalyticsTracker.getInstance().sendEvent( "Boomerang", getSource() + " - Add", "Error - " + status.name(), 0);
    }

    @Override
    public void onAddResult(CallResultCode status) {
        dismissProgressDialog();
        // Success shows the share explanation, and an already-existing number shows share
        // instructions. Any other code shows an alert.
        if (status.equals(CallResultCode.RESULT_NO_ERROR)) {
            showShareExplanation();
            AnalyticsTracker.getInstance().sendEvent("Boomerang", getSource() + " - Add", "Success", 0);
        } else if (status.equals(CallResultCode.RESULT_TURN_AROUND_ALREADY_EXISTS)) {
            showShareDialog(Stringer.get("CALL_TURN_AROUND_SHARE_INSTRUCTIONS"));
        } else {
            showAlertAndFinish(Stringer.get("CALL_TURN_AROUND_UNABLE_TO_ADD_NUMBER"), status.getMessage(), hasNumberToAdd());
        }
        // The error event is sent for every code except success, including an already-existing
        // number.
        if(!status.equals(CallResultCode.RESULT_NO_ERROR)) {
            AnalyticsTracker.getInstance().sendEvent("Boomerang", getSource() + " - Add", "Error - " + status.name(), 0);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK. A cancelled picker or any other request goes to the superclass.
        if (requestCode != 1 || resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // If no contact details can be read from the picker result, nothing is submitted.
            ContactDetails details = ContactLookup.fromPickerIntent(this, data);
            if (details != null) {
                // setText runs the text watcher, so the number is reformatted before addNumber
                // reads the field.
                this.numberField.setText(details.number);
                addNumber();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.call_turnaround_add_number_activity_layout);
        ((TextView) findViewById(ViewIds.add_boomrang_numbers_title_text)).setText(Stringer.get("CALL_TURN_AROUND_ADD_ORIGINATING_NUMBER"));
        this.addButton = (ImageButton) findViewById(ViewIds.add_boomrang_numbers_title_button);
        this.numberField = (EditText) findViewById(ViewIds.call_turnaround_add_number_edt_number);
        this.numberField.setHint(Stringer.get("CALL_TURN_AROUND_ENTER_NUMBER"));
        this.clearButton = findViewById(ViewIds.call_turnaround_add_number_clear);
        this.numberField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String obj = GalveDorAddNumberActivity.this.numberField.getText().toString();
                // Separators are stripped first, so formatting always starts from the bare digits
                // and symbols.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(PhoneNumberUtils.stripSeparators(obj));
                PhoneUtils.formatAsYouType(spannableStringBuilder, AccountManager.getInstance().getMobileIsoCountryName());
                // A trailing space left by the formatter is removed so the text does not end on a
                // dangling separator.
                if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) == ' ') {
                    spannableStringBuilder = spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
                }
                obj = spannableStringBuilder.toString();
                // Writing back only when the text differs stops a loop, since setText fires
                // afterTextChanged again and the second pass finds nothing to change.
                if (!obj.equals(GalveDorAddNumberActivity.this.numberField.getText().toString())) {
                    GalveDorAddNumberActivity.this.numberField.setText(obj);
                    // Rewriting the text resets the cursor, so it is moved back to the end.
                    GalveDorAddNumberActivity.this.numberField.setSelection(GalveDorAddNumberActivity.this.numberField.getText().length());
                }
                GalveDorAddNumberActivity.this.updateAddButton();
                // The clear button is shown only while the field has text.
                GalveDorAddNumberActivity.this.clearButton.setVisibility(GalveDorAddNumberActivity.this.numberField.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        this.numberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. The event is consumed even when the add button
                // is disabled and nothing is submitted.
                if (actionId == 6) {
                    if (GalveDorAddNumberActivity.this.addButton.isEnabled()) {
                        GalveDorAddNumberActivity.this.addNumber();
                    }
                    return true;
                }
                return false;
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalveDorAddNumberActivity.this.numberField.setText(null);
            }
        });
        findViewById(ViewIds.call_turnaround_add_number_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A hard denial shows the alert. Otherwise, when requestPermission returns true
                // the picker opens at once; if not, the outcome arrives in
                // onRequestPermissionsResult under code 2.
                if (Permissions.isHardDeny(GalveDorAddNumberActivity.this, "android.permission.READ_CONTACTS")) {
                    GalveDorAddNumberActivity.this.showNoPermission();
                } else if (Permissions.requestPermission(GalveDorAddNumberActivity.this, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 2)) {
                    GalveDorAddNumberActivity.this.pickContact();
                }
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GalveDorAddNumberActivity.this.addNumber();
            }
        });
        // Sets the initial state, which is disabled for an empty field.
        updateAddButton();
        // Registered before the add below, so its result is not missed.
        BlockedNumbersManager.getInstance().addListener(this);
        // Only on first creation, so recreating the activity does not submit the number a second
        // time.
        if (savedInstanceState == null && hasNumberToAdd()) {
            // The watcher formats the preset number before addNumber reads it.
            this.numberField.setText(getNumberToAdd());
            hideRoot();
            addNumber();
        }
    }

    @Override
    protected void onDestroy() {
        BlockedNumbersManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first permission, READ_CONTACTS, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                    return;
                } else {
                    // A denial, or an empty result from a cancelled request, shows the
                    // no-permission alert.
                    showNoPermission();
                    return;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }
}
