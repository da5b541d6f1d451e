/*
 * Shows two lists of call settings, incoming and outgoing, each backed by a fixed-size
 * CallSettingsItem array. initViews chooses each array's length, and buildItems must fill exactly
 * those slots. Each row carries its own click listener, which the list item-click handlers invoke
 * to toggle incoming calls, open the blocked-numbers or other settings screens, or start
 * phone-number validation. Server calls go through ServerRequests behind a spinner. onSuccess
 * hides the spinner and rebuilds the rows, onError shows the error and closes the screen, and
 * onUnauthorized resets settings and offers an app restart.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Region;

import account.AccountManager;
import app.calls2.RegionManager;
import app.calls.RecentCallsManager;
import app.galvedor.BlockedNumbersManager;
import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import status.StatusError;
import settings.AppSettings;

public class CallSettingsActivity extends Activity implements ServerRequests.Callback
{
    /**
     * Sized in initViews: 3 when the blocking feature is allowed, otherwise 2; the third slot
     * holds the BOOMERANG entry.
     */
    private CallSettingsItem[] incomingItems;
    /**
     * Sized in initViews: 2 for a US account region or when a server account exists, otherwise 1;
     * buildItems repeats the same test to decide how many slots to fill.
     */
    private CallSettingsItem[] outgoingItems;
    private TextView validatePhoneNumberButton;
    private LinearLayout wifiRegistrationLayout;
    private ListView incomingList;
    private ListView outgoingList;
    private IncomingCallsAdapter incomingAdapter;
    private CallSettingsOutgoingAdapter outgoingAdapter;
    private CustomAlertDialog progressDialog;
    private ServerRequests serverRequests;
    View.OnClickListener validateClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            PhoneNumberValidationActivity.start(CallSettingsActivity.this, 111);
        }
    };

    /**
     * Fills the existing arrays in place with new items, so current settings and display names are
     * read on every call; the arrays must already exist with the sizes chosen in initViews.
     */
    private void buildItems()
    {
        int index = 0;
        incomingItems[index++] = new CallSettingsItem(Stringer.get("INCOMING_CALL_TITLE"), Stringer.get("INCOMING_CALL_HELP"), true, AppSettings.getInstance().isIncomingCallsEnabled(), false,
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CustomAlertDialog dialog = new CustomAlertDialog(CallSettingsActivity.this, UiResourceIds.solvidor_dialog);
                    dialog.setMessage(Stringer.get("CALLSETTINGS_DISABLEINCOMINGCALLS_ALERTMESSEGE")).setPositiveButton(Stringer.get("CALLSETTINGS_DISABLEINCOMINGCALLS_CONFIRM"), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                setCallsEnabled(false);
                            }
                        }).setNegativeButton(Stringer.get("CANCEL"), null).setTitle(Stringer.get("CALLSETTINGS_DISABLEINCOMINGCALLS_ALERTTITLE"));

                    // The confirmation dialog is built on every click but shown only when incoming
                    // calls are on; turning them back on needs no confirmation and also fetches
                    // missed calls from the server.
                    if (AppSettings.getInstance().isIncomingCallsEnabled())
                        dialog.show();
                    else
                    {
                        setCallsEnabled(true);
                        RecentCallsManager.getInstance(CallSettingsActivity.this).fetchMissedCallsFromServer();
                    }
                }
            });
        incomingItems[index++] = new CallSettingsItem(Stringer.get("BLOCKED"), "", false, false, false, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(CallSettingsActivity.this, BlockedNumbersActivity.class);
                    startActivity(intent);
                }

            });
        // The third slot exists only when initViews allotted three, so this guard keeps the index
        // inside the array.
        if (incomingItems.length > index)
        {
            // Passes whether the saved version name differs from the current one; opening the
            // entry saves the current name, so this reads false until the version name changes.
            incomingItems[index++] = new CallSettingsItem(Stringer.get("BOOMERANG"), "", false, false, isWhatsNewPending(), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        markWhatsNewSeen();
                        GalveDorActivity.start(CallSettingsActivity.this);
                    }
                });
        }

        // Must stay in step with the identical test in initViews, which sized outgoingItems; the
        // US branch fills two slots and the other branch fills one.
        if (RegionManager.getRegion(AccountManager.getInstance().getAccountRegion()) == Region.US || AppSettings.getInstance().hasServerAccount())
        {
            index = 0;
            outgoingItems[index++] = new CallSettingsItem(Stringer.get("CALLSETTINGS_OBCALLERID_TITLE"), AppSettings.getInstance().getCallerIdSetting().getDisplayName(), false, false, false,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(CallSettingsActivity.this, OutgoingCallerIdSelectionActivity.class);
                        startActivity(intent);
                    }
                });
            outgoingItems[index++] = new CallSettingsItem(Stringer.get("CALLSETTINGS_OUTGOINGCALLSETTING_NAME"), AppSettings.getInstance().getOutgoingNetworkSetting().getDisplayName(), false, false, false,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(CallSettingsActivity.this, OutgoingNetworkSelectionActivity.class);
                        startActivity(intent);
                    }
                });
        }
        else
        {
            outgoingItems[0] = new CallSettingsItem(Stringer.get("CALLSETTINGS_OUTGOINGCALLSETTING_NAME"), AppSettings.getInstance().getOutgoingNetworkSetting().getDisplayName(), false, false, false,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(CallSettingsActivity.this, OutgoingNetworkSelectionActivity.class);
                        startActivity(intent);
                    }
                });
        }
    }

    /**
     * Compares the version name saved by markWhatsNewSeen in this activity's private preferences
     * with the app's current version name.
     */
    private boolean isWhatsNewPending()
    {
        String lastSeenVersion = getPreferences(0).getString("whats_new_last_ver_name", "");
        return !lastSeenVersion.equals(AppSettings.getInstance().getVersionName());
    }

    private void markWhatsNewSeen()
    {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next isWhatsNewPending already sees the new value.
        getPreferences(0).edit().putString("whats_new_last_ver_name", AppSettings.getInstance().getVersionName()).apply();
    }

    private void showProgress()
    {
        progressDialog.show();
    }

    private void hideProgress()
    {
        progressDialog.dismiss();
    }

    /**
     * Rebuilds the items in the same arrays, passes them to both adapters and redraws; array sizes
     * stay as initViews chose them.
     */
    private void refreshUi()
    {
        buildItems();
        incomingAdapter.setItems(incomingItems);
        outgoingAdapter.setItems(outgoingItems);

        incomingAdapter.notifyDataSetChanged();
        outgoingAdapter.notifyDataSetChanged();

        incomingList.setVisibility(AppSettings.getInstance().isIncomingSettingsVisible() ? View.VISIBLE : View.GONE);
        wifiRegistrationLayout.setVisibility(!AccountManager.getInstance().isPhoneNumberValidated() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the spinner and shows whichever of title, message and button text the error carries;
     * dismissing the dialog finishes the activity.
     */
    @Override
    public void onError(StatusError error)
    {
        hideProgress();
        CustomAlertDialog dialog = new CustomAlertDialog(CallSettingsActivity.this, UiResourceIds.solvidor_dialog);
        if (error.getTitle() != null) dialog.setTitle(error.getTitle());
        if (error.getMessage() != null) dialog.setMessage(error.getMessage());
        if (error.getButtonText() != null) dialog.setPositiveButton(error.getButtonText(), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                CallSettingsActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Resets AppSettings before the dialog appears, then offers a button that restarts the app
     * through Main.restartApp.
     */
    @Override
    public void onUnauthorized()
    {
        Logger.get().debug("An onUnauthorisation occured!!");
        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        AppSettings.getInstance().reset();
        dialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET")).setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Main.restartApp(CallSettingsActivity.this);
                }
            }).setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
        dialog.show();
    }

    /**
     * Creates the item arrays, so it must run before any buildItems call. It also adds a
     * non-selectable header to each list, and getItemAtPosition in the click handlers accounts for
     * that header row.
     */
    public void initViews()
    {
        incomingList = ((ListView)findViewById(ViewIds.call_settings_incoming_list));
        outgoingList = ((ListView)findViewById(ViewIds.call_settings_outgoing_list));

        int incomingCount = BlockedNumbersManager.getInstance().isFeatureAllowed() ? 3 : 2;
        incomingItems = new CallSettingsItem[incomingCount];
        if (RegionManager.getRegion(AccountManager.getInstance().getAccountRegion()) == Region.US || AppSettings.getInstance().hasServerAccount())
            outgoingItems = new CallSettingsItem[2];
        else
            outgoingItems = new CallSettingsItem[1];

        buildItems();
        incomingAdapter = new IncomingCallsAdapter(this, incomingItems);
        outgoingAdapter = new CallSettingsOutgoingAdapter(this, outgoingItems);

        View incomingHeaderView = getLayoutInflater().inflate(LayoutIds.call_settings_list_header_layout, null);
        TextView incomingHeaderTitle = (TextView)incomingHeaderView.findViewById(ViewIds.preference_category_text);
        incomingHeaderTitle.setText(Stringer.get("INCOMING_CALL_SETTINGS"));
        // The header is added before setAdapter, which older platform versions require.
        incomingList.addHeaderView(incomingHeaderView, null, false);

        View outgoingHeaderView = getLayoutInflater().inflate(LayoutIds.call_settings_list_header_layout, null);
        TextView outgoingHeaderTitle = (TextView)outgoingHeaderView.findViewById(ViewIds.preference_category_text);
        outgoingHeaderTitle.setText(Stringer.get("OUTGOING_CALL_SETTINGS"));
        outgoingList.addHeaderView(outgoingHeaderView, null, false);

        incomingList.setAdapter(incomingAdapter);
        outgoingList.setAdapter(outgoingAdapter);
    }

    public void loadAccount()
    {
        showProgress();
        // The spinner stays up until onSuccess or onError hides it.
        serverRequests.refreshAccount(this);
    }

    public void setCallsEnabled(boolean isEnabled)
    {
        showProgress();
        // Sends the new incoming-calls flag; the row is redrawn from AppSettings in onSuccess.
        serverRequests.updateFlag(isEnabled, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.call_settings_layout);
        Toolbar toolbar = (Toolbar)findViewById(ViewIds.toolbar);
        toolbar.setTitle(Stringer.get("ACCOUNT_SETTINGS_NETWORK_PREF"));

        initViews();

        // Created before loadAccount below, which shows it.
        progressDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        progressDialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE")).setCancelable(false);

        wifiRegistrationLayout = ((LinearLayout)findViewById(ViewIds.call_settings_wifi_registration_layout));
        validatePhoneNumberButton = ((TextView)findViewById(ViewIds.call_settings_validate_phone_number));
        validatePhoneNumberButton.setText(Stringer.get("NETWORK_PREF_VALIDATE_PHONE_NUMBER_BTN"));
        TextView phoneNumberHelpText = ((TextView)findViewById(ViewIds.call_settings_validate_phone_number_help));
        phoneNumberHelpText.setText(Stringer.get("NETWORK_PREF_VALIDATE_PHONE_NUMBER_TEXT"));
        validatePhoneNumberButton.setOnClickListener(validateClickListener);

        incomingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) 
            {
                CallSettingsItem item = (CallSettingsItem)adapterView.getItemAtPosition(i);
                // Each row's own listener handles the click, so the behaviour is defined where the
                // items are built.
                item.clickListener.onClick(view);
            }
        });

        outgoingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) 
            {
                CallSettingsItem item = (CallSettingsItem)adapterView.getItemAtPosition(i);
                item.clickListener.onClick(view);
            }
        });

        // ServerRequests is created, and the account refreshed, only when a server account exists.
        if (AppSettings.getInstance().hasServerAccount())
        {
            serverRequests = new ServerRequests(this);
            loadAccount();
        }

        // Also set in refreshUi; the wifi-registration block shows only while the phone number is
        // not validated.
        incomingList.setVisibility(AppSettings.getInstance().isIncomingSettingsVisible() ? View.VISIBLE : View.GONE);
        wifiRegistrationLayout.setVisibility(AccountManager.getInstance().isPhoneNumberValidated() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilds the rows on each return, so values changed on the selection screens appear.
        refreshUi();
    }

    @Override
    public void onSuccess()
    {
        // Handles completion of both refreshAccount and updateFlag.
        hideProgress();
        refreshUi();
    }
}
