/*
 * Shows a single-row list holding the account's home number; a tap sends that number to the server
 * through ServerRequests, which reports back through the three Callback methods this activity
 * implements. Success refreshes the list and closes the screen. An error is shown in a dialog
 * built from the StatusError, and an unauthorized answer resets the settings and offers a restart.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvidor.infrastructure.i18n.Stringer;

import account.AccountManager;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import dialog.CustomAlertDialog;
import settings.AppSettings;
import settings.AppSettings.CallerId;
import status.StatusError;

/**
 * "Outgoing caller ID": lists the caller IDs the account can show and sends the chosen one to the
 * server (ServerRequests.updateUserInfo); the check mark follows what AppSettings then holds.
 */
public class OutgoingCallerIdSelectionActivity extends Activity implements ServerRequests.Callback
{
    private OutgoingCallerIdAdapter adapter;
    private ServerRequests serverRequests;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.outgoing_caller_id_layout);

        // The account's own (home) number is the one caller ID it has.
        final String homeNumber = AccountManager.getInstance().getSolvidorNumber();
        adapter = new OutgoingCallerIdAdapter(this, new OutgoingCallerIdAdapter.CallerIdItem[] {
                new OutgoingCallerIdAdapter.CallerIdItem(CallerId.HOME, homeNumber) });
        serverRequests = new ServerRequests(this);

        ListView list = (ListView) findViewById(ViewIds.outgoing_caller_id_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Every tap sends the home number, whichever row was hit, since the list holds
                // only that one item.
                serverRequests.updateUserInfo(homeNumber, OutgoingCallerIdSelectionActivity.this);
            }
        });
    }

    @Override
    public void onSuccess()
    {
        // The rows are rebound before finish, so the check mark matches what AppSettings now holds
        // while the screen closes.
        adapter.notifyDataSetChanged();
        finish();
    }

    @Override
    public void onError(StatusError error)
    {
        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        // Each part of the error is optional: a null title or message is simply not set, and a
        // null button text falls back to the localized OK.
        if (error.getTitle() != null) dialog.setTitle(error.getTitle());
        if (error.getMessage() != null) dialog.setMessage(error.getMessage());
        // A null listener means the button only dismisses the dialog.
        dialog.setPositiveButton(error.getButtonText() != null ? error.getButtonText() : Stringer.get("OK"), null);
        dialog.show();
    }

    @Override
    public void onUnauthorized()
    {
        // Same as CallSettingsActivity: the session is gone, so the settings are reset and the
        // dialog's button starts the app over.
        AppSettings.getInstance().reset();
        // The settings are reset before the dialog appears, so they are already cleared even if
        // the user never presses the button.
        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        dialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET")).setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Main.restartApp(OutgoingCallerIdSelectionActivity.this);
                }
            }).setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
        dialog.show();
    }
}
