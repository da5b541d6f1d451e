/*
 * Runs the startup screen: it checks the call library, resumes an active call or forwards a
 * notification tap, requests the notification permission, and then fetches account properties
 * before routing the user onward. Startup work is a chain of background tasks: InitTask shows the
 * version and starts TelephonyStateTask, which waits up to two seconds for the mobile service
 * state and then starts PropertiesFetchTask. Results arrive by two paths: the fetch task's own
 * result, and a getProperties event delivered through the EventBus listener that is registered in
 * onStart and removed in onStop. Both paths end either in a dialog chosen by numeric id in
 * onCreateDialog or in a move to Main, Overview, AccountValidation or TermsOfService. The
 * permissionPending flag is shared by all of these paths and holds back navigation until the
 * permission flow has finished.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.ServerEndpoint;
import com.solvidor.infrastructure.utils.DataConnectivityUtils;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import app.call.VoXIPAPIProxy;
import account.AccountManager;
import telemetry.TelemetryLoggers;
import dialog.CustomAlertDialog;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.UiResourceIds;
import app.resources.BuildInfoHelper;
import app.calls.CallSession;
import app.calls.RecentCallsManager;
import app.calls2.FlowControlProvider;
import app.calls2.RegionManager;
import settings.AppSettings;
import events.EventBus;
import preferences.PreferencesProvider;
import responses.PropertiesResponse;
import errors.GetPropertiesError;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashScreen extends Activity {
    /**
     * Set together with tosVersion by handleGetPropertiesResponse when the server reports updated
     * terms.
     */
    public String tosUrl;
    /**
     * Read by the TOS dialog (id 1) when its button is pressed.
     */
    public String tosVersion;
    private AppSettings settings;
    private ProgressBar progressBar;
    /**
     * Holds the EventBus registration made in onStart so that onStop can unregister the same
     * receiver.
     */
    private BroadcastReceiver propertiesReceiver = null;
    private AccountManager session;
    /**
     * True while the notification permission request or its hard-deny dialog is outstanding;
     * continueToOverview and handleGetPropertiesResponse skip navigation while it is set, and the
     * permission callbacks clear it and navigate themselves.
     */
    private boolean permissionPending = false;
    /**
     * Outcome of PropertiesFetchTask.doInBackground, which its onPostExecute maps to a navigation
     * step or a dialog.
     */
    private enum SplashResult {
        NoData, Reset, FirstTime, SecondTime, Suspended, Error, ForceUpgrade, NoError
    }

    public static Intent createMainNotificationIntent(Context context) {
        // The "mainNotification" extra is what onCreate and onNewIntent check to forward the
        // launch straight to Main.
        Intent intent = new Intent(context, SplashScreen.class);
        intent.putExtra("mainNotification", true);
        return intent;
    }

    /**
     * Continues after a call to getProperties that does not require the user to take action:
     * updates the flow control when push is enabled, otherwise opens the overview
     */
    private void continueToOverview() {
        Logger.get().debug("SplashScreen:getPropertiesCall() ");


        // A registered account stays on this screen and only refreshes the flow-control language.
        // An unregistered account goes to Overview, unless a permission result is still pending,
        // in which case onRequestPermissionsResult or dialog 8 does the navigation.
        if (session.isRegistered()) {
            FlowControlProvider.getInstance().updateLanguage();
        } else if (!permissionPending) {
            // finish() runs before Overview.start, so this screen is already closing when the next
            // one opens.
            finish();
            Overview.start(this);
        }
    }

    /**
     * Handles the incoming call scenario - either we are ringing or in call with VoXIP - if so, resume the backgrounded activity.
     */
    private boolean handleActiveCall() {
        Logger.get().debug("SplashScreen:handleActiveCallIntent() ");


        // launch incoming call activity
        if (RecentCallsManager.activeCall != null && RecentCallsManager.activeCall.isRinging()) {
            Intent newIntent = new Intent(this, IncomingCall.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newIntent);
            finish();

            return true;
        }
        // launch InCall activity
        else if (RecentCallsManager.hasActiveCall() && Boolean.TRUE.equals(VoXIPReceiver.inCallState.getValue())) {
            Logger.get().error(ILogger.eTag.ACTIVITIES, "Splashscreen handleIntent, in call mode - " + RecentCallsManager.hasActiveCall());

            CallSession currentCall = RecentCallsManager.activeCall;
            InCall.start(this, currentCall.contactName, currentCall.regionCode, currentCall.uuid);
            finish();

            return true;
        }

        return false;
    }

    /**
     * Maps a getProperties error from the event bus to a response: Suspended opens dialog 4,
     * ForceUpgrade dialog 6, NetworkError dialog 5, and any error not listed below opens the retry
     * dialog 2.
     */
    private void handleGetPropertiesError(GetPropertiesError error) {
        Logger.get().debug("SplashScreen:handleErrorResponseGetProperties() ");


        switch (error) {
            /** The account is suspended */
            case Suspended:
                showDialog(4);
                break;
            /** The user should upgrade his extensions application */
            case ForceUpgrade:
                showDialog(6);
                break;
	        /* The user entered a wrong hashedendpoint before. user is asked for new hashed endpoint. */
            case HashedEndpointFailure:
                AccountValidation.launch(this, true, true);
                finish();
                break;
            case NetworkError:
                showDialog(5);
                break;
	        /* The user should reset all application data. */
            case GetPropertiesFailure:
                // Stored data is cleared before the reset dialog opens, so the data is already
                // gone when the user confirms the restart.
                settings.clearData();
                showDialog(3);
                break;
            default:
                showDialog(2);
                break;
        }
    }

    /**
     * A successful getProperties either asks for terms acceptance through dialog 1 or opens Main.
     * Main is skipped while the permission flow is pending, because the permission callback opens
     * it later.
     */
    private void handleGetPropertiesResponse(PropertiesResponse response) {
        Logger.get().debug("SplashScreen:handleGetPropertiesOKResponse() ");

        if (response.isTosUpdated()) {
            tosVersion = response.getTosVersion();
            tosUrl = response.getTosUrl();

            // user needs to accept tos before they use app
            showDialog(1);
        } else {
            if (!permissionPending) {
                openMain();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any early return, because the dialogs below and InitTask
        // look up views in it.
        setContentView(LayoutIds.splash_screen);
        try {
            // A failed library check shows dialog 7 and stops startup here; only cancelling that
            // dialog closes the screen. If the proxy is not initialized, the exception is only
            // printed and startup goes on.
            if (!VoXIPAPIProxy.getInstance().checkVoxipLibrary()) {
                Logger.get().debug("SplashScreen:onCreate - voxip library is corrupted, displaying error dialog");
                TelemetryLoggers.getInstance().logError("SplashScreen");
                showDialog(7);
                return;
            }
        } catch (VoXIPAPIProxy.NotInitializedException e) {
            e.printStackTrace();
        }

        // An active or ringing call takes priority over the notification redirect and the
        // properties fetch.
        if (handleActiveCall()) {
            return;
        }

        Intent intent = getIntent();

        if (intent.getBooleanExtra("mainNotification", false)) {
            // SINGLE_TOP is added to the forwarded intent's flags before it is handed to Main, and
            // this screen then closes.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Logger.get().error(ILogger.eTag.ACTIVITIES, "Splashscreen onCreate, redirection mode");
            // start Main activity with intent
            Main.startWithIntent(this, intent);
            finish();
            return;
        }


        session = AccountManager.getInstance();

        progressBar = (ProgressBar) findViewById(ViewIds.splash_screen_progressbar);

        settings = AppSettings.getInstance();
        // Compares the running version with the one stored on the last launch and then stores the
        // current one. For example, with stored "1.0" and running "1.1", the app counts as
        // upgraded; on the next launch both are "1.1", so it does not.
        settings.setAppUpgraded(!(settings.getAppVersion().equals(settings.getLastAppVersion())));
        settings.setLastAppVersion(settings.getAppVersion());



        View.OnClickListener serverSettingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ServerEndpoint selectedServer = (ServerEndpoint) v.getTag();
                    Logger.get().debug("SplashScreen:onclick - user picked server: " + selectedServer.toString());


                    // The chosen server's URL and type name are stored before InitTask restarts
                    // the startup chain, so the fetch uses the new server. An
                    // IllegalArgumentException from either step is shown as a toast.
                    VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL,
                            selectedServer.getUrl());
                    VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL_TYPE,
                            selectedServer.getType().name());

                    new InitTask().executeUsingPool();

                    // hide servers list
                    findViewById(ViewIds.splash_screen_servers_scroll).setVisibility(View.GONE);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(SplashScreen.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        ArrayList<String> permissionsList = new ArrayList<>();
        // POST_NOTIFICATIONS is only requested on API 33 and later. On older devices the list
        // stays empty, nothing is requested and permissionPending stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (permissionsList.size() > 0) {
            // Request code 2 routes the answer to the notification branch of
            // onRequestPermissionsResult. permissionPending is set only when requestPermission
            // returns false.
            permissionPending = !Permissions.requestPermission(this,
                    permissionsList.toArray(new String[permissionsList.size()]), 2);
        }

        // The startup chain starts even while a permission request is on screen; permissionPending
        // holds back navigation until the answer arrives.
        new InitTask().executeUsingPool();
    }

    /**
     * First step of the startup chain. It shows the version on the UI thread, repeats the library
     * check in the background without using its result, and then hands over to TelephonyStateTask.
     */
    private class InitTask extends VAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Logger.get().debug("SplashScreen:InformationTask - initServerURL");

            ((TextView) findViewById(ViewIds.splash_screen_tv_version)).setText(settings.getAppVersion() +
                    BuildInfoHelper.getVersionSuffix(SplashScreen.this));
        }

        /**
         * This method will check the library only.
         *
         * @return null
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                VoXIPAPIProxy.getInstance().checkVoxipLibrary();
            } catch (VoXIPAPIProxy.NotInitializedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Started from onPostExecute, so the telephony task is created on the UI thread after
            // this task has finished.
            new TelephonyStateTask().executeUsingPool();
        }
    }

    /**
     * Waits briefly for the mobile service state so that onPostExecute can decide whether a
     * network check is needed before the properties fetch.
     */
    private class TelephonyStateTask extends VAsyncTask<Void, Void, Void> {

        TelephonyManager telephonyManager;
        /**
         * Starts at 0, which is ServiceState.STATE_IN_SERVICE. If no state arrives within the
         * wait, the device is treated as in service and the fetch goes ahead directly.
         */
        private int connectionState = 0;
        /**
         * Set under this task's lock by the listener, so a state that arrives before
         * doInBackground starts waiting is not missed.
         */
        private boolean stateReceived = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is registered in onPreExecute, on the UI thread, and the background
            // thread only waits for its signal.
            telephonyManager = (TelephonyManager) SplashScreen.this.getSystemService(Context.TELEPHONY_SERVICE);

            // wait for 2 seconds or state change
            PhoneStateListener stateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    super.onServiceStateChanged(serviceState);
                    // get connectivity state
                    connectionState = serviceState.getState();
                    // unregister listener
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    // ping thread to continue
                    synchronized (TelephonyStateTask.this) {
                        // Flag and notify are done inside one synchronized block on the task,
                        // matching the lock that doInBackground waits on.
                        TelephonyStateTask.this.stateReceived = true;
                        TelephonyStateTask.this.notify();
                    }
                }
            };

            // Although signal strength is also requested, only the service-state callback is
            // overridden, and it is the one that records the state and removes the listener.
            telephonyManager.listen(stateListener,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A finishing activity skips the wait and goes straight to onPostExecute.
            if (!isFinishing()) {

                synchronized (this) {
                    try {
                        // The flag is checked while holding the lock, so if the state already
                        // arrived the thread does not wait. Otherwise it blocks until notified or
                        // for at most 2000 ms.
                        if (!stateReceived) {
                            this.wait(2000);
                        }
                    } catch (InterruptedException e) {
                        Logger.get().error("InterruptedException in SplashScreen.TelephonyThread, Exception[%1$s]",
                                Utils.GetException(e));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Logger.get().info("Mobile Connection Status: %1$s", connectionState);

            // Nothing is started once the activity is destroyed, since the next step shows dialogs
            // and launches tasks on this activity.
            if (!isDestroyed()) {
                // Only when mobile service is out, emergency-only or powered off does the internet
                // check decide between fetching properties and showing the no-network dialog 5
                // with the progress bar hidden. Any other state fetches directly.
                if (connectionState == ServiceState.STATE_OUT_OF_SERVICE ||
                        connectionState == ServiceState.STATE_EMERGENCY_ONLY ||
                        connectionState == ServiceState.STATE_POWER_OFF) {
                    if (DataConnectivityUtils.isInternetConnectionAvailable(SplashScreen.this)) {
                        new PropertiesFetchTask().executeUsingPool();
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        showDialog(5);
                    }
                } else {
                    new PropertiesFetchTask().executeUsingPool();
                }
            }
        }
    }

    private class PropertiesFetchTask extends VAsyncTask<Void, Void, SplashResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SplashResult doInBackground(Void... params) {
            try {
                {
                    // With no internet, or with the activity finishing, the result is NoData,
                    // which opens the no-network dialog.
                    if (!SplashScreen.this.isFinishing() && DataConnectivityUtils.isInternetConnectionAvailable(SplashScreen.this)) {
                        HttpResponseCode responseCode = PreferencesProvider.getInstance().requestProperties();

                        switch (responseCode) {
                            // A 200 stores the server-supplied CMS URL only when one is present
                            // and then sets up the string-table request. The stored CMS setting is
                            // left unchanged when the key is absent.
                            case OK_200:
                                // set cms server received from getProperties
                                String cmsServerUrl = PreferencesProvider.getInstance().values().getString("CMS_URL", null);
                                if (cmsServerUrl != null) {
                                    VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.CMS_SERVER_URL,
                                            cmsServerUrl);
                                }

                                setAppInfoForRequest();

                                return SplashResult.NoError;
                            case Server_Internal_Error_500:
                                // On a 500 while migration is not complete, break leaves the
                                // switch and falls through to the Error result below, which opens
                                // the retry dialog 2. After migration, a 500 is reported as
                                // NoData.
                                if (!session.isMigrationCompleted()) {
                                    break;
                                }
                                return SplashResult.NoData;
                            // Every other response code counts as success here.
                            default:
                                return SplashResult.NoError;
                        }
                    } else {
                        return SplashResult.NoData;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from the request or the string load, is logged and
                // turned into the Error result.
                Logger.get().error("Exception in doInBackground. Exception[%s]", Utils.GetException(e));
            }

            return SplashResult.Error;
        }

        /**
         * Sets the name, version, locale and servlet on Stringer, then loads the strings from the
         * backend; all of these are set before getStringsFromBackend is called. The version comes
         * from the installed package and falls back to the stored app version if the package
         * cannot be found.
         */
        private void setAppInfoForRequest() {
            String appVersion;
            try {
                PackageInfo pInfo = SplashScreen.this.getPackageManager().
                        getPackageInfo(SplashScreen.this.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = settings.getAppVersion();
            }
            // always set the app version
            Stringer.get().setAppNameForRequest("extensions");
            Stringer.get().setAppVersionForRequest(appVersion);
            Stringer.get().setAppLocaleForRequest(
                    Utils.getLanguageNameAndRegion(RegionManager.getRegion(session.getAccountRegion()))
            );
            Stringer.get().setServletNameForRequest("StringTableServlet");
            // load the strings from the server
            Stringer.get().getStringsFromBackend();
        }

        /**
         * Handle a result of the fetch task. This is run on the UI thread
         *
         * @param result The result of fetching the properties.
         */
        @Override
        protected void onPostExecute(SplashResult result) {
            // Results that arrive after the screen has started finishing are ignored.
            if (!SplashScreen.this.isFinishing()) {
                switch (result) {
                    case NoError:
                        Logger.get().debug("SplashThread:onPostExecute() No error calling getProperties");
                        //proceed to overview
                        continueToOverview();
                        break;
                    case NoData:
                        Logger.get().debug("SplashThread:onPostExecute() No Data");
                        showDialog(5);
                        break;
                    case Reset:
                        // Reset sends the user to account validation with both flags true and
                        // closes this screen, the same as a hashed-endpoint failure in
                        // handleGetPropertiesError.
                        AccountValidation.launch(SplashScreen.this, true, true);
                        finish();
                        break;
                    case Error:
                    default:
                        Logger.get().debug("SplashThread:onPostExecute() Error/ default");
                        showDialog(2);
                        break;
                }
            }
        }
    }

    /**
     * Opens the main activity and closes the splash screen
     */
    protected void openMain() {
        // Main is launched before finish(), so the splash screen is removed once Main has been
        // requested.
        Main.launch(this);
        finish();
    }

    /**
     * Builds each dialog by the numeric id passed to showDialog. The Activity framework calls this
     * once per id and reuses the dialog it returns, so content fixed here does not change on later
     * showDialog calls with the same id.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        switch (id) {
            /** Splash has determined the user should read the TOS*/
            case 1:
                // Not cancelable, so the terms can only be left through the OK button, which
                // closes this screen and opens the terms with the stored version.
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_TOS_UPDATED"))
                        .setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                // tosVersion is read when the button is pressed, from the value
                                // set in handleGetPropertiesResponse.
                                TermsOfService.launchWithParams(SplashScreen.this, null, tosVersion, true);
                            }
                        })
                        .setCancelable(false);
                break;
            /* Splash has encountered an error. The user should accept/reject going into the app */
            case 2:
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_ERROR_NEW"))
                        .setPositiveButton(Stringer.get("SPLASH_SCREEN_ERROR_ACCEPT_NEW"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accepting the error starts a new properties fetch and skips the
                                // telephony wait; rejecting closes the screen.
                                new PropertiesFetchTask().executeUsingPool();
                            }
                        })
                        .setNegativeButton(Stringer.get("SPLASH_SCREEN_ERROR_REJECT_NEW"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setCancelable(false);
                break;
            /* The user needs to reset the application */
            case 3:
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET"))
                        .setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming the reset restarts the whole app through Main.
                                Main.restartApp(SplashScreen.this);
                            }
                        })
                        .setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
                break;
            /* The account has been suspended */
            case 4:
                // The progress bar is hidden before the dialog is built. The OK button has a null
                // listener, so it runs no action of its own.
                progressBar.setVisibility(View.INVISIBLE);
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_SUSPENDED"))
                        .setPositiveButton(Stringer.get("SPLASH_SCREEN_SUSPENDED_ACCEPT"), null);
                break;
            /* No network */
            case 5:
                progressBar.setVisibility(View.INVISIBLE);
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_ERROR"))
                        .setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK always closes the splash screen; a registered account also
                                // goes on to Main, because openMain launches Main before
                                // finishing.
                                finish();

                                // let app with notification support continue
                                if (session.isRegistered()) {
                                    openMain();
                                }
                            }
                        });
                dialog.setTitle(Stringer.get("UTILS_NO_NETWORK_TITLE"));
                break;
            /** Force upgrade */
            case 6:
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_FORCE_UPGRADE"))
                        .setPositiveButton(Stringer.get("SPLASH_SCREEN_FORCE_UPGRADE_UPDATE_NOW"),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Opens the store page through an ACTION_VIEW intent.
                                            // If no app handles the market link, the click does
                                            // nothing.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solvidor.MobileExtension")));
                                        } catch (ActivityNotFoundException e) {
                                            // No app on the device handles the store link.
                                        }
                                    }
                                })
                        .setNegativeButton(Stringer.get("SPLASH_SCREEN_FORCE_UPGRADE_CLOSE"), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            // Any dismissal of the force-upgrade dialog closes the screen, so the
                            // app cannot be used past it.
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                dialog.setCancelable(false);
                break;
            /** VoXIP Library is corrupted */
            case 7:
                dialog.setMessage(Stringer.get("SPLASH_SCREEN_INVALID_VOXIP_MESSAGE"));
                dialog.setTitle(Stringer.get("SPLASH_SCREEN_INVALID_VOXIP_TITLE"));
                // This dialog has no buttons; only cancelling it closes the screen.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            // Shown when the notification permission is hard-denied. It keeps permissionPending
            // set until OK is pressed, then routes the user the same way as a granted permission.
            case 8:
                dialog.setMessage(Stringer.get("MAIN_NO_PERMISSION_LAYOUT_HARD_DENY_NOTIFICATIONS"))
                        .setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionPending = false;

                                if (session.isRegistered()) {
                                    openMain();
                                } else {
                                    Overview.start(SplashScreen.this);
                                    finish();
                                }
                            }
                        });
                dialog.setCancelable(false);

                break;
        }

        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!handleActiveCall()) {

            // Unlike onCreate, this screen is not finished after forwarding the notification
            // intent to Main.
            if (intent.getBooleanExtra("mainNotification", false)) {
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Logger.get().error(ILogger.eTag.ACTIVITIES, "Splashscreen onCreate, redirection mode");
                // start Main activity with intent
                Main.startWithIntent(this, intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result, as when the request is cancelled, returns early and leaves
        // permissionPending as it was.
        if (grantResults.length == 0) {
            return;
        }
        // Request code 1 starts writing logcat to a file only if the permission was granted.
        // Either way it clears the pending flag and opens Main for registered accounts.
        if (requestCode == 1) {
            // permission needed for collecting logs
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.get().writeLogcatToFile();
            } else {
                Toast.makeText(this, "Logs won't be collected", Toast.LENGTH_LONG).show();
            }

            permissionPending = false;

            if (session.isRegistered()) {
                openMain();
            }
        } else if (requestCode == 2) {
            // notification permission check
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionPending = false;

                if (session.isRegistered()) {
                    openMain();
                } else {
                    Overview.start(SplashScreen.this);
                    finish();
                }
            } else {
                // A denial the user can still revisit clears the pending flag and navigates as if
                // granted; a hard deny keeps the flag set and shows dialog 8, which continues the
                // flow when dismissed.
                if (Permissions.isHardDeny(this, new String[]{Manifest.permission.POST_NOTIFICATIONS})) {
                    permissionPending = true;
                    showDialog(8);
                } else {
                    permissionPending = false;

                    if (session.isRegistered()) {
                        openMain();
                    } else {
                        Overview.start(SplashScreen.this);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The language is refreshed every time the screen comes back from being stopped.
        FlowControlProvider.getInstance().updateLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.get().debug("SplashScreen:onStart() ");

        // register for getProperties
        this.propertiesReceiver = EventBus.register(SplashScreen.this,
                "com.solvidor.extension.lib.Model.getPropertiesFinished",
                new EventBus.Listener() {

                    @Override
                    public void onEvent(Enum errorEnum, Serializable data) {
                        // A null error enum is treated as GeneralError, which
                        // handleGetPropertiesError sends to the retry dialog 2.
                        GetPropertiesError error = errorEnum == null ? GetPropertiesError.GeneralError
                                : (GetPropertiesError) errorEnum;
                        PropertiesResponse response = (PropertiesResponse) data;

                        Logger.get().debug("SplashScreen:onReceive() getProperties the error is: " + error);

                        if (error == GetPropertiesError.NoError) {
                            handleGetPropertiesResponse(response);
                        } else {
                            handleGetPropertiesError(error);
                        }
                    }
                }
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.get().debug("SplashScreen:onStop() ");
        // Unregisters the receiver stored in onStart, so events that arrive while the screen is
        // stopped are not handled.
        EventBus.unregister(SplashScreen.this, propertiesReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every touch event that reaches the activity, so the splash screen
        // consumes it.
        return true;
    }


}
