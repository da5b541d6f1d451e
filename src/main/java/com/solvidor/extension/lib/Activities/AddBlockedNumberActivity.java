/*
 * Lets the user type one phone number and asks BlockedNumbersManager to block it, with a
 * non-cancelable spinner shown until the manager calls back. The activity registers itself as a
 * CallResultListener in onCreate and unregisters in onDestroy, so only results that arrive while
 * it exists reach onAddResult. As the user types, the text is stripped of separators, reformatted
 * for the account's mobile country and written back. The clear button shows only while there is
 * text. A successful add closes the screen, an invalid-session result shows nothing, and any other
 * code is shown in an alert.
 */
package com.solvidor.extension.lib.Activities;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvidor.Utils.TrackerActivity;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;

import account.AccountManager;
import app.core.AnalyticsTracker;
import app.blocking.BlockedNumbersManager;
import app.calls2.CallResultCode;
import app.calls2.CallResultListener;
import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class AddBlockedNumberActivity extends TrackerActivity implements CallResultListener
{
    EditText numberEdit;
    ImageButton addButton;
    ImageButton clearButton;
    /**
     * One dialog instance, shown on each add click and dismissed in onAddResult or onDestroy.
     */
    CustomAlertDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.add_blocked_number_layout);

        numberEdit = (EditText)findViewById(ViewIds.add_blocked_number_edit_text);
        // Opens the soft keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        progressDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        // Not cancelable, so the user cannot back out while the add request is pending; only
        // onAddResult or onDestroy dismiss it.
        progressDialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("BLOCK_UPDATING")).setCancelable(false);

        // Registered before any click can happen, so the add result is delivered here; paired with
        // removeListener in onDestroy.
        BlockedNumbersManager.getInstance().addListener(this);
        
        addButton = (ImageButton)findViewById(ViewIds.add_blocked_numbers_title_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field sends nothing and shows no dialog.
                if (numberEdit.getText().toString().length() == 0)
                    return;

                // The manager takes an array, but this screen always sends exactly one number,
                // with the formatting added by the text watcher stripped again, e.g. "555 123
                // 4567" is sent as "5551234567".
                String[] numbers =
                {
                    PhoneNumberUtils.stripSeparators(numberEdit.getText().toString())
                };

                progressDialog.show();
                BlockedNumbersManager.getInstance().addBlockedNumbers(numbers);
                AnalyticsTracker.getInstance().sendEvent("SelectiveCallBlock", "add_blocked_number", null, 0l);
            }
        });

        TextView titleText = (TextView)findViewById(ViewIds.add_blocked_numbers_title_text);
        titleText.setText(Stringer.get("ADD_NEW"));

        clearButton = (ImageButton)findViewById(ViewIds.add_blocked_number_edit_clear);
        // Hidden at start because the field is empty; afterTextChanged toggles it from then on.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the editable fires afterTextChanged, which hides this button again.
                numberEdit.getText().clear();
            }
        });

        numberEdit.setHint(Stringer.get("PHONE_NUMBER"));
        numberEdit.addTextChangedListener(new TextWatcher()
        {

            // reformats the typed number as the user types
            @Override
            public void afterTextChanged(Editable s)
            {
                // Formatting starts from the bare digits each time, so spaces from earlier passes
                // never pile up.
                String number = PhoneNumberUtils.stripSeparators(numberEdit.getText().toString());

                SpannableStringBuilder resultBuilder = new SpannableStringBuilder(number);
                PhoneUtils.formatAsYouType(resultBuilder, AccountManager.getInstance().getMobileIsoCountryName());

                // If the formatted text ends in a space, that one space is removed so the field
                // never ends in a space.
                if (resultBuilder.length() > 0 && resultBuilder.charAt(resultBuilder.length() - 1) == ' ')
                {
                    resultBuilder.delete(resultBuilder.length() - 1, resultBuilder.length());
                }            

                String result = resultBuilder.toString();
                // setText fires this watcher again, and on that second pass the text already
                // matches, so nothing is set and the recursion stops after one extra call.
                if (!result.equals(numberEdit.getText().toString()))
                {
                    numberEdit.setText(result);
                    // setText moves the cursor to the start, so it is put back at the end for
                    // continued typing.
                    numberEdit.setSelection(numberEdit.getText().length());
                }

                clearButton.setVisibility(numberEdit.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the singleton manager from calling back into a destroyed activity.
        BlockedNumbersManager.getInstance().removeListener(this);
        // Dismissed here as well, in case the activity is destroyed while a request is still
        // pending.
        progressDialog.dismiss();
    }

    /**
     * Left empty; this screen reacts only to onAddResult.
     */
    @Override
    public void onRemoveResult(CallResultCode code, String number)
    {
    }

    @Override
    public void onRequestFailed(CallResultCode code)
    {
    }

    /**
     * Receives the outcome of addBlockedNumbers and dismisses the spinner whatever the code is.
     */
    @Override
    public void onAddResult(CallResultCode code)
    {
        progressDialog.dismiss();

        Logger.get().debug("onNotifyNumberAdded with error:" + code.getMessage());
        // Success finishes the screen, RESULT_INVALID_SESSION shows nothing, and every other code
        // is shown with its message and an OK button.
        if (code == CallResultCode.RESULT_NO_ERROR) finish();
        else if (code == CallResultCode.RESULT_INVALID_SESSION) {}
        else
        {
            CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
            dialog.setMessage(code.getMessage()).setPositiveButton(Stringer.get("OK"), null);
            dialog.show();
        }
    }

    @Override
    public void onComplete()
    {
    }
}
