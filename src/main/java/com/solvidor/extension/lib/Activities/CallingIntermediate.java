/*
 * Runs the short-lived screen between choosing a number and the call itself: it checks account
 * status, connectivity and permissions, then decides whether the call goes out over VoIP or
 * through the native dialer. onCreate registers a VoipStateReceiver and requests permissions,
 * which starts a NumberResolveTask that picks the call type and normalizes the number. That task
 * builds a CallSetupTask, which asks the server to initialize the call, plays a jingle and hands
 * off to placeCall. Call-state broadcasts then start an InCallTask that opens the in-call screen,
 * or they cancel the pending tasks, flag a retry or show an error dialog. The three tasks, the
 * dialog flag, the retry flag and the contact details held in the launching Intent are shared by
 * all these steps.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.DataConnectivityUtils;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.TelephonyUtils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import account.AccountManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import dialog.CustomAlertDialog;
import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.SoundIds;
import app.resources.UiResourceIds;
import settings.AppSettings;
import app.voice.api.CallInitGetRequest;
import app.voice.api.CallInitGetResponse;
import app.call.MediaManager;
import app.call.VoXIPAPIProxy;

import org.json.JSONObject;

public class CallingIntermediate extends Activity {



    /**
     * NumberResolveTask - resolves the call type and normalizes the number, then prepares the call setup task
     */
    private class NumberResolveTask extends VAsyncTask {
        /**
         * Stays null when getCallType finds no usable channel, for example fail-safe mode Wifi
         * while on 3G; handleResolveResult treats null as "ask the user to change network".
         */
        private CallType mCallType = null;

        /**
         * Refuses to start while another call is in progress: it shows the in-call dialog through
         * showBlockingDialog, so state broadcasts don't stack another dialog on it, and cancels
         * this task so resolveNumber returns early.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (TelephonyUtils.isInAnotherCall(CallingIntermediate.this)) {
                showBlockingDialog(DIALOG_IN_CALL);
                cancel(true);
            }
        }

        /**
         * We have got the telephony state
         * @param bool Unused result
         */
        protected void handleResolveResult(Void bool) {
            // A finishing activity must not open dialogs or start setup, so every result is
            // dropped in that case.
            if (isFinishing() == false) {
                if (mCallType == null) {
                    showDialog(DIALOG_WIFI_ON_3G);
                } else {
                    // resolveNumber normally builds callSetupTask already; a new one is made here
                    // only if it skipped that step, so a single setup task runs per resolve.
                    if (callSetupTask == null) {
                        callSetupTask = new CallSetupTask(mCallType);
                    }
                    callSetupTask.executeOnDefaultExecutor(new Void[0]);
                }
            }
            // Passes the result on to the VAsyncTask post-execute hook after this activity's own
            // handling.
            super.onPostExecute(bool);
        }

        protected void handleCancelled(Void bool) {
            // Cancelling the resolve also stops any setup task it built, without interrupting it,
            // so a cancelled resolve never leads to a server request being acted on.
            if(callSetupTask != null) {
                callSetupTask.cancel(false);
            }
            super.onCancelled(bool);
        }

        /**
         * Resolve number, get telephony state; should we dial from VoIP channel/native
         * @return null
         */
        protected Void resolveNumber(String... params) {
            // A task cancelled in onPreExecute, for example because another call is active, does
            // no work and builds no setup task.
            if (isCancelled()) {
                return null;
            }
            /* Get telephony state */
            mCallType = getCallType();

            /* Start with the number as given */
            String normalizedNumber = getContactDetails().number;

            /* Translate letters, then try to normalize the number */
            if (PhoneUtils.eNumberType.values()[getIntent().getIntExtra(EXTRA_NUMBER_TYPE, PhoneUtils.eNumberType.Error.ordinal())]
                    != PhoneUtils.eNumberType.Error) {
                // Normalization runs only when the caller passed a number type other than Error; a
                // missing extra defaults to Error's ordinal and keeps the number exactly as given.
                // The stored int must be a valid ordinal, which startCallIntermediate ensures by
                // writing numberType.ordinal().
                normalizedNumber = normalizeNumber(getContactDetails().number);
                // normalizeNumber may return null when parsing fails; the raw number is used
                // rather than dialing nothing.
                if (normalizedNumber == null) {
                    normalizedNumber = getContactDetails().number; // Revert back incase it failed and returned null.
                }
            }
            // The number is written back into the object read from the Intent, and later steps
            // read it through getContactDetails, so they rely on repeated calls returning that
            // same object.
            getContactDetails().number = normalizedNumber;

            /* Don't start setup task when user has canceled or the activity is in process of finishing */
            if ((isFinishing() == false) && (isCancelled() == false)) {
                // The setup task is built here but run from handleResolveResult, so the dialog it
                // opens in onPreExecute is shown after resolution finishes.
                callSetupTask = new CallSetupTask(mCallType);
            }
            return null;
        }

        @Override
        protected void onCancelled(Object result) {
            handleCancelled((Void) result);
        }

        /**
         * The untyped VAsyncTask hooks cast and forward to the typed methods above; the same
         * pattern is used in the other two tasks.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return resolveNumber((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResolveResult((Void) result);
        }

    }

    /**
     * InCallTask - Wait for call and display InCall
     */
    private class InCallTask extends VAsyncTask {

        /**
         * Routes the cancellation hook to handleCancelled, which closes this screen.
         */
        @Override
        protected void onCancelled(Object result) {
            handleCancelled((Void) result);
        }

        /**
         * We are cancelled, so terminate this activity as well
         */
        protected void handleCancelled(Void bool) {
            // A cancelled in-call hand-off leaves nothing for this screen to show, so it closes.
            if (isFinishing() == false) {
                finish();
            }
            super.onCancelled(bool);
        }

        /**
         * Runs once, when VoipStateReceiver first sees a call-progress state; the receiver's null
         * check on inCallTask keeps a second InCall screen from being started.
         */
        protected Void runInCall(String... params) {
            if (isCancelled()) {
                return null;
            }
            // InCall receives the possibly normalized number and the display name and lookup key
            // from the same contact details, after which this screen finishes so back navigation
            // skips it.
            InCall.start(CallingIntermediate.this, getContactDetails().displayName, getContactDetails().number, getContactDetails().lookupKey);
            if (isFinishing() == false) {
                finish();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInCall((String[]) params);
        }
    }

    /**
     * CallSetupTask - initializes the call on the server and prepares the jingle, placed asynchronously
     */
    private class CallSetupTask extends VAsyncTask {

        /**
         * Fixed at construction from the NumberResolveTask result; it selects call logging in
         * setupCall and the dial path in handleSetupResult.
         */
        private final CallType callType;

        /**
         * Written by setupCall and read by handleSetupResult, so it is set whenever the result
         * handler gets past its cancellation check.
         */
        private CallInitGetResponse response;

        /**
         * Takes the call type chosen by getCallType; the OK_200 branch of handleSetupResult relies
         * on it being non-null.
         */
        public CallSetupTask(CallType type) {
            super();
            callType = type;
        }

        /**
         * Opens the loading dialog and creates the jingle player before setupCall runs; a task
         * already cancelled skips both, so jinglePlayer keeps whatever value it had.
         */
        @Override
        protected void onPreExecute() {
            /* Don't start setup task when user has canceled */
            if (isCancelled()) {
                return;
            }
            // Removed again with removeDialog in handleSetupResult, so a later setup builds a
            // fresh loading dialog.
            showDialog(DIALOG_LOADING_MESSAGE);
            jinglePlayer = new MediaPlayer();
        }

        protected Boolean setupCall(Void... voids) {
            if (isCancelled()) {
                return false;
            }

            // The server request carries the caller's E.164 digits, the destination as resolved by
            // NumberResolveTask, the caller's ISO country and the device id; the cancel check that
            // follows discards the response if the user left meanwhile.
            response = (CallInitGetResponse) (new CallInitGetRequest(account.getMobileNumberE164Digits(), getContactDetails().number, account.getMobileIsoCountryName(), account.getDeviceId())).execute();

            if (isCancelled()) {
                return false;
            }

            /* Add Dial Through calls to log */
            if (HttpResponseCode.OK_200 == response.getStatus() && callType == CallType.Outgoing_DialThrough) {
                // Only successful dial-through setups are logged here with the fixed id
                // "DialThrough"; VoIP calls are logged in startOutgoingCall with their own UUID.
                callManager.insertCallNow(
                        "DialThrough",
                        CallType.Outgoing_DialThrough,
                        getContactDetails().number,
                        getContactDetails().displayName,
                        getContactDetails().typeLabel,
                        getContactDetails().lookupKey
                        );
                // Attaches the full contact details to the entry just inserted so the recent-calls
                // view can show the name and label, not only the number.
                if (RecentCallsManager.activeCall != null) {
                    RecentCallsManager.activeCall.contactRef = getContactDetails();
                }
                // When the server routes the call through its access number instead of the native
                // dialer, that number is saved as a contact under the server's display name.
                if (!response.isUseNativeDialer()) {
                    callManager.setSolvidorAccessNumberContact(response.getAccessNumber(), response.getDisplayName());
                }
            }

            /* Prepare the jingle */
            AssetFileDescriptor afd = getResources().openRawResourceFd(SoundIds.jingle);
            // Failures while preparing the jingle are logged and swallowed; the call can still
            // proceed, so they don't change the result.
            try {
                jinglePlayer.reset();
                jinglePlayer.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength()
                        );
                // Uses the voice-call stream, so the jingle plays at in-call volume and routing
                // rather than media volume.
                jinglePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                jinglePlayer.prepare();
                afd.close();
            } catch (Exception e) {
                Logger.get().error("ARS_callInit.doInBackground() " + e.getMessage());
            }
            // Returning true means a completed request; the false branch in handleSetupResult is
            // reached only through the cancellation checks above.
            return true; // Call the handler no matter what.
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return setupCall((Void[]) params);
        }

        /**
         * Close loading dialog
         */
        protected void handleSetupResult(Boolean bool) {
            /* Don't attempt to use activity when it's not relevant anymore */
            if (isCancelled() || isFinishing()) {
                // A cancelled task or closing activity must not touch dialogs, so the loading
                // dialog is left for the activity's teardown.
                return;
            }

            /* Show proper dialog */
            removeDialog(DIALOG_LOADING_MESSAGE);
            // Covers a null or false result, which setupCall produces only when cancelled.
            if (bool == null || bool == false) {
                showDialog(DIALOG_CALL_INIT_ERROR);
                return;
            }
            // Maps the server status to a dialog; for example a 403 whose error is BlockedNumber
            // shows the blocked-number dialog, and a 401 is handled like a 404.
            switch (response.getStatus()) {
                // Any status without its own case falls through to the generic error dialog, the
                // same one used for a 500.
                default:
                case Server_Internal_Error_500:
                    showDialog(DIALOG_SPLASH_SCREEN_ERROR);
                    break;

                case Not_Found_404:
                case Unauthorized_401:
                    showDialog(DIALOG_CALL_INIT_ERROR_404);
                    break;

                case Forbidden_403:
                    // For 403 the server's error code picks the message; HashedEndpointFailure is
                    // the only code that leaves the screen, sending the user to account validation
                    // instead.
                    switch (response.getCallInitError()) {
                        case MobileNumberNotActive:
                            /* Suspended user, not really error */
                            showDialog(DIALOG_SUSPENDED_ACCOUNT);
                            break;

                        case E164ConversionFailure:
                            /* Server could not parse the number */
                            showDialog(DIALOG_BAD_NUMBER);
                            break;

                        case DestinationNumberIsSolvidorAccessNumber:
                            /* User was dialing his Solvidor number*/
                            showDialog(DIALOG_SOLVIDOR_NUMBER);
                            break;

                        case HashedEndpointFailure:
                            /* User's hashed endpoints was wrong, validate account again */
                            AccountValidation.launch(CallingIntermediate.this, true, true);
                            finish();
                            break;

                        case BlockedNumber:
                            showDialog(DIALOG_BLOCKED_NUMBER);
                            break;

                        default:
                            showDialog(DIALOG_SPLASH_SCREEN_ERROR);
                            break;
                    }
                    break;

                // Success: the call is dialed either natively with the user's number, or after the
                // jingle through placeCall with the number chosen below.
                case OK_200:
                    if (isCancelled()) {
                        finish();
                    }
                    /* Prefer native dialer over the dialthrough dialer */
                    if ((callType == CallType.Outgoing_DialThrough || MobileExtensionBaseApplication.getExtension(CallingIntermediate.this).prefersNativeDialer()) && response.isUseNativeDialer()) {
                        // Native dialing wins when the server allows it and either the call is
                        // dial-through or the extension prefers the native dialer; the user's own
                        // number is dialed and the jingle is skipped.
                        requestDialThroughPermission(getContactDetails().number);
                        break;
                    }

                    /* If we are on a dialthrough call, update the number to the right number */
                    if (callType == CallType.Outgoing_DialThrough) {
                        // Dial-through calls that reach this line go to the server's access number
                        // instead of the contact number, so placeCall dials the access number.
                        getContactDetails().number = response.getAccessNumber();
                    }

                    /* For IL, prefix the number with a plus */
                    if (account.getMobileIsoCountryName().equals("IL") && !getContactDetails().number.startsWith("+")) {
                        // For accounts in country IL a plus is added when missing, for example
                        // "972501234567" becomes "+972501234567".
                        getContactDetails().number = "+" + getContactDetails().number;
                    }
                    try {
                        // The call is placed only when the jingle ends, so the user hears it
                        // before dialing starts; the player is released inside the listener and
                        // must not be reused afterwards.
                        jinglePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                Logger.get().info("Main - Completed playing jingle");
                                jinglePlayer.release();
                                placeCall(callType);
                            }
                        });
                        jinglePlayer.start();
                        Logger.get().info("Main - Started playing jingle");
                    } catch (Exception e) {
                        // If start throws, the call is placed at once without the jingle.
                        Logger.get().error("ARS_callInit.onPostExecute() " + e.getMessage());
                        /* Start call anyway */
                        placeCall(callType);
                    }
                    break;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSetupResult((Boolean) result);
        }


    }

    /**
     * Receives local VoXIP broadcasts from registration in onCreate or after the result for
     * request code 10, until onBackPressed or onDestroy unregisters it; each event moves the flow
     * forward, cancels it or arms a retry.
     */
    private class VoipStateReceiver extends BroadcastReceiver {

        public VoipStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state arrives as an int under "msg"; -1 is the fallback when the extra is
            // missing.
            eVoipState state = eVoipState.getState(intent.getIntExtra("msg", -1));
            Logger.get().debug(ILogger.eTag .VoXIP, "CallingIntermediate: %1$s", state.toString());

            // The "data" string holds the number the event refers to, used to match hangups and
            // errors against the active call.
            VoXIPReceiver.EventData data = VoXIPReceiver.parseEventData(intent.getStringExtra("data"));
            JSONObject extraData = data.payload;
            String number = data.number;

            switch (state) {

                // Any sign of a live call opens the in-call screen, at most once thanks to the
                // null check.
                case CallState_NewCallBegan:
                case CallState_In_Progress:
                case CallState_Connected:
                case CallState_Ringing:
                    if (inCallTask == null) {
                        inCallTask = new InCallTask();
                        inCallTask.executeOnDefaultExecutor(new String[0]);
                    }
                    break;

                // An incoming call takes over, so this outgoing screen closes.
                case CallState_AlertIncoming:
                    finish();
                    break;

                // Acts only on a hangup of the active call's number while the activity is still
                // running; while a retry is armed the hangup belongs to re-registration and is
                // ignored.
                case CallState_Hangup:
                    /* If in call, and call hanged up, finish, unless you're re-registering after error */
                    if (isFinishing() == false && RecentCallsManager.hasActiveCall() && number != null && number.contentEquals(RecentCallsManager.activeCall.number)) {
                        Logger.get().debug(ILogger.eTag.VoXIP, "CallingIntermediate: CallState_Hangup: 1");
                        // No retry pending: stop resolving, drop the active call record if it is
                        // hung up, and close.
                        if (!shouldRetryCalling) {
                            Logger.get().debug(ILogger.eTag.VoXIP, "CallingIntermediate: CallState_Hangup: 2");
                            if (resolveTask != null) {
                                resolveTask.cancel(true);
                                resolveTask = null;
                            }
                            shouldRetryCalling = false;
                            callManager.clearLastActiveCallIfHungUp(number);
                            finish();
                        }
                    }
                    break;

                // No balance or no plan ends the attempt at once, without a dialog.
                case CallState_Idle_NoBalance:
                case CallState_Idle_NoPlan:
                    if (resolveTask != null) {
                        resolveTask.cancel(true);
                        resolveTask = null;
                    }
                    finish();
                    break;

                // A registration change with shouldRetryCalling set restarts the flow: the flag is
                // cleared, any old resolve task dropped, and requestCallPermissions leads to a
                // fresh NumberResolveTask.
                case RegState_Registered:
                case RegState_UnRegistered:
                    if (shouldRetryCalling) {
                        shouldRetryCalling = false;
                        if (resolveTask != null) {
                            resolveTask.cancel(true);
                            resolveTask = null;
                        }
                        requestCallPermissions();
                    }
                    break;

                // Busy or no answer shows the destination error only when no other blocking dialog
                // is up.
                case CallState_Idle_Busy:
                case CallState_Idle_NoAnswer:
                    if (dialogShowing == false && isFinishing() == false) {
                        if (resolveTask != null) {
                            resolveTask.cancel(true);
                            resolveTask = null;
                        }
                        showBlockingDialog(DIALOG_DESTINATION_ERROR);
                    }
                    break;

                // A cellular call took over; resolving is cancelled without interruption and the
                // in-call dialog is shown.
                case CallState_Idle_GSM:
                    if (resolveTask != null) {
                        resolveTask.cancel(false);
                        resolveTask = null;
                    }
                    if (isFinishing() == false) {
                        showBlockingDialog(DIALOG_IN_CALL);
                    }
                    break;

                // When a resolve was pending and this is a registration error with a retry armed,
                // the break leaves the retry to the next registration event and shows no error.
                case CallState_Inactive:
                case RegState_UnRegisteredErr:
                    if (resolveTask != null) {
                        resolveTask.cancel(true);
                        resolveTask = null;
                        /* A retry is pending after a registration error */
                        if (state == eVoipState.RegState_UnRegisteredErr && shouldRetryCalling) {
                            break;
                        }
                    }
                    /* Show we're finished only if we are inside a call. */
                    if (dialogShowing == false && isFinishing() == false && RecentCallsManager.hasActiveCall() && number != null && number.contentEquals(RecentCallsManager.activeCall.number)) {
                        // The error dialog is shown only for an event about the active call's
                        // number and only when no other dialog is up, so unrelated errors stay
                        // silent.
                        showBlockingDialog(DIALOG_ERROR);
                    }
                    break;

                // A critical device failure closes the screen, unless a dialog already shown will
                // close it on dismissal.
                case DeviceState_CriticalFailure:
                    if (dialogShowing == false && isFinishing() == false) {
                        if (resolveTask != null) {
                            resolveTask.cancel(true);
                            resolveTask = null;
                        }
                        finish();
                    }
                    break;

                // Transient states stop a resolve in progress and arm a retry, which the next
                // RegState_Registered or RegState_UnRegistered consumes; with no resolve in
                // progress they do nothing.
                case CallState_Idle_NotAuth:
                case CallState_Idle_NotReg:
                case CallState_Idle_WrongDest:
                case CallState_OnHold_GSM:
                case CallState_GSM_End:
                case ConnectivityChange_None:
                case ConnectivityChange_ThreeG:
                case RegState_FailedToInit:

                case CallState_Disconecting:
                case RegState_ReadyToRegister:
                    if (resolveTask != null) {
                        Logger.get().debug(ILogger.eTag.VoXIP, "CallingIntermediate: %1$s, mShouldRetryCalling=%2$s", state.toString(), shouldRetryCalling);
                        resolveTask.cancel(true);
                        resolveTask = null;
                        shouldRetryCalling = true;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /* Dialogs */

    private final static int DIALOG_CALL_INIT_ERROR_500 = 15;
    /**
     * Dialog ids passed to showDialog and decoded in onCreateDialog; each value must stay unique
     * among the dialog ids, though they may repeat the permission request codes, which are a
     * separate space.
     */
    private final static int DIALOG_BAD_NUMBER = 0;
    private final static int DIALOG_NO_3G_SUPPORT = 3;
    private final static int DIALOG_ERROR = 4;

    /* Status and error dialogs */
    private final static int DIALOG_DESTINATION_ERROR = 7;
    private final static int DIALOG_NO_INTERNET_CONNECTION = 8;
    private final static int DIALOG_CALLING_SOLVIDOR = 9;
    private final static int DIALOG_SUSPENDED_ACCOUNT = 11;
    private final static int DIALOG_LOADING_MESSAGE = 12;
    private final static int DIALOG_CALL_INIT_ERROR = 13;
    private final static int DIALOG_CALL_INIT_ERROR_404 = 14;

    private final static int DIALOG_WIFI_ON_3G = 19;
    private final static int DIALOG_SPLASH_SCREEN_ERROR = 16;
    private final static int DIALOG_SOLVIDOR_NUMBER = 17;
    private final static int DIALOG_IN_CALL = 1;
    private final static int DIALOG_BLOCKED_NUMBER = 20;

    private final static int DIALOG_DIALTHROUGH_CALL_PERMISSION_RATIONALE = 22;
    private final static int DIALOG_DIALTHROUGH_CALL_PERMISSION_MESSAGE = 21;
    private final static int DIALOG_PREPERMISSION_CELLULAR_ONLY = 23;

    /* Permission requests */
    private final static int REQUEST_CODE_PHONE_CALL = 12;
    /**
     * Permission request codes matched in onRequestPermissionsResult; CALL covers the resolve
     * step, VOIP a direct VoIP call, PHONE_CALL a native dial.
     */
    private final static int REQUEST_CODE_VOIP = 13;
    private final static int REQUEST_CODE_CALL = 14;

    /**
     * Platform permission strings; placeCall and onRequestPermissionsResult rely on CALL_PHONE and
     * RECORD_AUDIO being the first two entries in the VoIP request.
     */
    private static final String CALL_PHONE_PERMISSION = "android.permission.CALL_PHONE";
    private static final String RECORD_PERMISSION = "android.permission.RECORD_AUDIO";
    private static final String PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";

    /**
     * Intent extra keys written by startCallIntermediate and read by getContactDetails and
     * NumberResolveTask.
     */
    public final static String EXTRA_CONTACT_DETAILS = "EXTRA_CONTACT_DETAILS";
    public final static String EXTRA_NUMBER_TYPE = "EXTRA_NUMBER_TYPE";

    /**
     * Registered with the call manager in onCreate and removed in onDestroy; a call session
     * timeout simply closes this screen.
     */
    private CallSession.TimeoutListener stateListener = new CallSession.TimeoutListener() {

        @Override
        public void onTimeout(String message) {
            finish();
        }

    };

    /**
     * Shared recent-calls manager, set first in onCreate so that even a restored instance that
     * finishes at once can add and later remove its listener.
     */
    public RecentCallsManager callManager;
    /**
     * Set up by CallSetupTask and released by its completion listener once the jingle ends.
     */
    public MediaPlayer jinglePlayer;
    private VoipStateReceiver stateReceiver = new VoipStateReceiver();
    /**
     * True while a dialog is up that should block other state-driven dialogs; set by
     * showBlockingDialog and onCreateDialog, cleared by the dismiss and button handlers.
     */
    private boolean dialogShowing = false;
    /**
     * Armed by transient VoXIP states that cancel a resolve, consumed by the next registration
     * event to start over.
     */
    private boolean shouldRetryCalling = false;
    private AppSettings preferences = null;
    /**
     * Button handler for dialogs that end the flow: it clears the dialog flag and closes the
     * activity.
     */
    private View.OnClickListener dialogDismissListener = new View.OnClickListener() {@Override public void onClick(View v) {dialogShowing = false; finish();}};
    /**
     * The NumberResolveTask in progress; the receiver nulls it after cancelling so
     * startResolveTask builds a new one next time.
     */
    private NumberResolveTask resolveTask = null;
    private InCallTask inCallTask = null;
    private CallSetupTask callSetupTask = null;
    private String pendingNumber; // Number to dial once the call permission is granted.
    /**
     * Assigned only on a fresh create; a restored instance finishes before it is used.
     */
    private AccountManager account;

    /**
     * Shows the cellular-only pre-permission dialog when enabled, otherwise requests the permissions.
     */
    private void ensureCallPermission() {
        // When the cellular pre-permission notice is enabled, permissions are requested from that
        // dialog's buttons instead of right away.
        if (preferences.isCellularPrePermissionEnabled()) {
            showDialog(DIALOG_PREPERMISSION_CELLULAR_ONLY);
            return;
        }
        requestCallPermissions();
    }

    /**
     * Entry point of the resolve, setup and dial chain, reached from requestCallPermissions or the
     * REQUEST_CODE_CALL result; a closing activity starts nothing.
     */
    private void startResolveTask() {
        if (isFinishing()) {
            return;
        }
        // A task already held is executed again rather than replaced; the receiver clears the
        // field after cancelling, so a retry gets a new task.
        if (resolveTask == null) {
            resolveTask = new NumberResolveTask();
        }
        resolveTask.executeOnDefaultExecutor(new String[0]);
    }

    /**
     * Reads the contact details back from the launching Intent on each call; the code mutates the
     * returned object's number and expects later calls to see that change.
     */
    private ContactLookup.ContactDetails getContactDetails() {
        return (ContactLookup.ContactDetails) getIntent().getSerializableExtra(EXTRA_CONTACT_DETAILS);
    }

    /**
     * Maps the fail-safe preference and the current link to a call type; for example Wifi_cell on
     * 3G gives Outgoing_DialThrough, while Wifi on 3G or an unlisted mode gives null.
     */
    private CallType getCallType() {

        CallType dialType = null;
        // preferences must already be set, which onCreate does before its first call here.
        switch (preferences.getFailSafeMode()) {
            case Wifi_cell:
                if (!DataConnectivityUtils.isOn3G(this)) {
                    dialType = CallType.Outgoing_Offnet;
                } else {
                    dialType = CallType.Outgoing_DialThrough;
                }
                break;

            case Wifi_3g:
                dialType = CallType.Outgoing_Offnet;
                break;

            case Wifi:
                // Wifi mode allows VoIP only off 3G and offers no cellular fallback, hence the
                // null on 3G.
                if (!DataConnectivityUtils.isOn3G(this)) {
                    dialType = CallType.Outgoing_Offnet;
                }
                break;

            case Cell:
                dialType = CallType.Outgoing_DialThrough;
                break;

            default:
                break;
        }
        return dialType;
    }

    /**
     * Shows a dialog and marks it as showing, so state changes don't open another one.
     *
     * @param dialogId
     */
    private void showBlockingDialog(int dialogId) {
        // The flag is set before showDialog so a broadcast arriving while the dialog is built
        // already sees it.
        dialogShowing = true;
        showDialog(dialogId);
    }

    /**
     * Static launcher used by other screens to start a call to the given contact; the number type
     * decides whether NumberResolveTask normalizes the number.
     */
    public static void startCallIntermediate(Context context, ContactLookup.ContactDetails contactDetails, PhoneUtils.eNumberType numberType) {
        Logger.get().debug("CallingIntermediate: makeCallDialer called inContactDetails=" + contactDetails);
        // The concrete activity class is obtained from the SDK object for this class rather than
        // used directly.
        Intent intent = new Intent(context, MobileExtensionBaseApplication.getSdk(context).getActivityClass(CallingIntermediate.class));
        intent.putExtra(CallingIntermediate.EXTRA_CONTACT_DETAILS, contactDetails);
        // Stored as an ordinal int and rebuilt with values() in resolveNumber, so both sides
        // depend on the enum's order.
        intent.putExtra(CallingIntermediate.EXTRA_NUMBER_TYPE, numberType.ordinal());
        context.startActivity(intent);
    }

    /**
     * Places a VoIP call under a fresh local id; the SDK's display name is set to the caller's own
     * E.164 number first.
     */
    private void startOutgoingCall() {
        String displayName = account.getMobileNumberE164();
        try {
            VoXIPAPIProxy.getInstance().setDisplayName(displayName);
            // The same random id ties together the SDK call, the recent-calls entry and bringing
            // the call screen to the front.
            String callLocalId = UUID.randomUUID().toString();
            VoXIPAPIProxy.getInstance().makeCall(callLocalId, getContactDetails().number);
            this.callManager.insertCallNow(callLocalId, CallType.Outgoing_Offnet, getContactDetails().number, getContactDetails().displayName,
                    getContactDetails().typeLabel, getContactDetails().lookupKey);
            // Assumes insertCallNow just made this call the active one, so the contact details can
            // be attached to it.
            RecentCallsManager.activeCall.contactRef = getContactDetails();
            VoXIPAPIProxy.getInstance().moveCallToUIFront2(callLocalId, true);
        } catch (VoXIPAPIProxy.NotInitializedException e) {
            e.printStackTrace();
        }
        // Runs even if VoXIP was not initialized and the call was not placed.
        MediaManager.onMakeCall(false);
    }

    /**
     * Clears the pending number first so a later permission result cannot dial it a second time.
     */
    private void dialNumber(String number) {
        pendingNumber = null;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // Hands the number to the system dialer as a tel URI; request code 11 makes
        // onActivityResult close this screen when that returns.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(callIntent, 11);
    }

    /**
     * Before the resolve step, Android 12 and later also need READ_PHONE_STATE; older versions go
     * straight to resolving.
     */
    private void requestCallPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[] {PHONE_STATE_PERMISSION};
            // A permanent denial cannot be requested again, so the rationale dialog explains it
            // and closes the screen when dismissed.
            if (Permissions.isHardDeny(this, permissions)) {
                showDialog(DIALOG_DIALTHROUGH_CALL_PERMISSION_RATIONALE);
                return;
            }
            // A true result is taken to mean already granted; otherwise the REQUEST_CODE_CALL
            // result starts the resolve whatever the answer.
            if (Permissions.requestPermission(this, permissions, REQUEST_CODE_CALL)) {
                startResolveTask();
            }
            return;
        }
        startResolveTask();
    }

    /**
     * This is the primary method to place a call outgoing.
     */
    private void placeCall(CallType dialType) {
        // Called from the jingle's completion listener or its failure path, so the activity may
        // already be closing.
        if (isFinishing()) {
            return;
        }

        // Dial-through calls need only the dialing permission and go to the native dialer with the
        // number chosen in handleSetupResult.
        if (dialType == CallType.Outgoing_DialThrough) {
            requestDialThroughPermission(getContactDetails().number);
            return;
        }
        // VoIP needs CALL_PHONE and RECORD_AUDIO, plus READ_PHONE_STATE on Android 12 and later;
        // the first two must keep their order for the grant check in onRequestPermissionsResult.
        ArrayList<String> rationalPermissionsList = new ArrayList<>(Arrays.asList(
                CALL_PHONE_PERMISSION,
                RECORD_PERMISSION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            rationalPermissionsList.add(PHONE_STATE_PERMISSION);
        }
        String[] permissions = rationalPermissionsList.toArray(new String[0]);
        // When the request reports success at once the call starts here; otherwise it starts from
        // the REQUEST_CODE_VOIP result.
        if (Permissions.requestPermission(this, permissions, REQUEST_CODE_VOIP)) {
            startOutgoingCall();
        }
    }

    /**
     * Requests the permissions needed for a dial-through call and dials the number once granted.
     * @param number The number to dial.
     */
    private void requestDialThroughPermission(String number) {
        // Same permission set as the VoIP path minus RECORD_AUDIO, since the native dialer handles
        // the audio.
        ArrayList<String> rationalPermissionsList = new ArrayList<>(Collections.singletonList(CALL_PHONE_PERMISSION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            rationalPermissionsList.add(PHONE_STATE_PERMISSION);
        }
        String[] permissions = rationalPermissionsList.toArray(new String[0]);
        // With a permanent denial nothing is dialed; the rationale dialog closes the screen when
        // dismissed.
        if (Permissions.isHardDeny(this, permissions)) {
            showDialog(DIALOG_DIALTHROUGH_CALL_PERMISSION_RATIONALE);
            return;
        }
        // Either dials at once or parks the number for onRequestPermissionsResult, which is why
        // dialNumber clears pendingNumber afterwards.
        if (Permissions.requestPermission(this, permissions, REQUEST_CODE_PHONE_CALL)) {
            dialNumber(number);
        } else {
            /* Dialed from onRequestPermissionsResult once granted */
            pendingNumber = number;
        }
    }

    /**
     * Normalize the user input phone number to E164 format ("+" - prefix format).
     *
     * @param number The phone number - all presentations to it are acceptable
     * @return The number in needed format.
     */
    protected String normalizeNumber(String number) {
        // Keypad letters become digits first, for example "1-800-FLOWERS" becomes "1-800-3569377",
        // then the digits are parsed to E.164 using the account's country and the extension's
        // fallback; the result may be null, which resolveNumber handles.
        String normalized;

        //convert Phone-letters to Phone numbers
        normalized = PhoneNumberUtils.convertKeypadLettersToDigits(number);

        //parse the resulting number
        normalized = PhoneUtils.parseE164WithFallBack(normalized, account.getMobileIsoCountryName(), MobileExtensionBaseApplication.getExtension(this).getPhoneNumberFallback());

        // Callers must handle a null return; resolveNumber falls back to the raw number.
        return normalized;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {

            // On RESULT_OK the receiver is registered and the flow resumes at the permission step;
            // RESULT_CANCELED closes the screen; any other result code leaves it as is.
            case 10:
                if (resultCode == RESULT_OK) {
                    /* register for state change notifications */
                    LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, VoXIPAPIProxy.receiverFilter);
                    requestCallPermissions();
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;

            // The native dialer came back, so the hand-off is done.
            case 11:
                /* Native dialer returned */
                finish();
                break;
        }
        // The superclass still sees every result, including codes not handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Unregistering may fail when the receiver was never registered, for example when onCreate
        // took a non-ACTIVE branch; the exception is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
        /* Clear the active call when leaving while dialing */
        if (!isFinishing() && RecentCallsManager.activeCall != null) {
            // Leaving with back during dialing drops the active call record if that call has hung
            // up, so recent calls do not keep it as in progress.
            try {
                RecentCallsManager.getInstance(this).clearLastActiveCallIfHungUp(RecentCallsManager.activeCall.number);
            } catch (VoXIPAPIProxy.NotInitializedException e) {
                e.printStackTrace();
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call manager is taken before the restore check because the listener is added below
        // on both branches.
        super.onCreate(savedInstanceState);
        callManager = RecentCallsManager.getInstance(this);

        // Only a fresh launch runs the flow; a recreated instance finishes at once instead of
        // restoring a half-done call setup.
        if (savedInstanceState == null) {
            setContentView(LayoutIds.calling_intermediate);
            account = AccountManager.getInstance();

            /* Initialize resources */
            dialogShowing = false;
            resolveTask = null;
            // Must precede getCallType, which reads the fail-safe mode from these settings.
            preferences = AppSettings.getInstance();

            /* Get telephony state */
            CallType dialType = getCallType();

            /*If there is internet, validate call type and if phone is available*/
            if (DataConnectivityUtils.isInternetConnectionAvailable(this)) {
                switch (account.getStatus()) {
                    case SUSPENDED:
                        showDialog(DIALOG_SUSPENDED_ACCOUNT);
                        break;
                    case ACTIVE:
                        /* register for state change notifications */
                        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, VoXIPAPIProxy.receiverFilter);

                        /* At Dial Through only, need to ask for permissions up front. */
                        if (dialType == CallType.Outgoing_DialThrough) {
                            // Dial-through calls may first show the cellular pre-permission
                            // notice; VoIP calls request permissions directly.
                            ensureCallPermission();
                        } else {
                            requestCallPermissions();
                        }
                        break;
                    default:
                        Toast.makeText(this, "Unknown user status", Toast.LENGTH_LONG).show();
                }
            } else {
                // Without internet the flow stops at this dialog and its button closes the screen.
                showDialog(DIALOG_NO_INTERNET_CONNECTION);
            }

            /* Initialize VoxIP */
            if (VoXIPAPIProxy.hasRequiredPermissions(this)) {
                // VoXIP is started only when its permissions are already held, independent of the
                // branch taken above.
                VoXIPAPIProxy.getInstance().startVoXIP(null, null);
            }
        } else {
            // Restored instance: closes without touching account or settings, which stay null.
            Logger.get().debug(ILogger.eTag.ACTIVITIES, "CallingIntermediate.onCreate() savedInstanceState!=null, finishing activity");
            finish();
        }

        // Paired with removeListener in onDestroy; the listener closes the screen on a call
        // session timeout.
        callManager.addListener(stateListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id and reuses the dialog afterwards until removeDialog,
        // so the code here, including side effects, runs the first time each dialog is shown.
        CustomAlertDialog builder = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        /* some dialogs replace the onClickListener so that the activity is finished when the dialog is dismissed */

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                finish();
            }
        };

        // Creating any dialog counts as blocking, so state broadcasts avoid opening another on
        // top.
        dialogShowing = true;

        switch (id) {

            case DIALOG_SUSPENDED_ACCOUNT:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_MESSAGE"))
                        .setPositiveButton(Stringer.get("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_ACCEPT"), dialogDismissListener).setCancelable(false);
                builder.setTitle(Stringer.get("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_TITLE"));
                break;

            case DIALOG_SOLVIDOR_NUMBER:
                // Dialogs built with setOnDismissListener close the screen on any dismissal, not
                // only on the button, through dismissListener.
                builder.setMessage(Stringer.get("MAIN_SOLVIDOR_NUMBER")).setPositiveButton(Stringer.get("OK"), null).setOnDismissListener(dismissListener);
                break;

            case DIALOG_BLOCKED_NUMBER:
                builder.setMessage(Stringer.get("MAIN_CALL_INIT_ERROR_BLOCKED_NUMBER")).setPositiveButton(Stringer.get("OK"), dialogDismissListener).setCancelable(
                        false);
                break;

            case DIALOG_DIALTHROUGH_CALL_PERMISSION_MESSAGE:
                builder.setMessage(Stringer.get("OUTGOING_DIAL_THROUGH_CALL_PERMISSION_MESSAGE"))
                        .setPositiveButton(Stringer.get("OK"), null).setOnDismissListener(dismissListener);
                break;

            case DIALOG_DIALTHROUGH_CALL_PERMISSION_RATIONALE:
                builder.setMessage(Stringer.get("OUTGOING_DIAL_THROUGH_CALL_PERMISSION_RATIONALE"))
                        .setPositiveButton(Stringer.get("OK"), null).setOnDismissListener(dismissListener);
                break;

            case DIALOG_SPLASH_SCREEN_ERROR:
                builder.setMessage(Stringer.get("SPLASH_SCREEN_ERROR")).setPositiveButton(Stringer.get("OK"), null).setOnDismissListener(dismissListener);
                break;

            case DIALOG_PREPERMISSION_CELLULAR_ONLY:
                // Cancel ends the flow, OK requests permissions, and the third button also turns
                // this notice off in the settings so it is skipped next time.
                builder.setMessage(Stringer.get("CALLING_CELLULAR_ONLY_PREPERM_MESSAGE"))
                        .setNegativeButtonWithBackground(Stringer.get("CANCEL"), dialogDismissListener, DrawableIds.solvidor_button_grey)
                        .setPositiveButton(Stringer.get("OK"), v -> {
                            dialogShowing = false;
                            requestCallPermissions();
                        })
                        .setNeutralButton(Stringer.get("OK_DONT_ASK_AGAIN"), v -> {
                        preferences.setCellularPrePermissionEnabled(false);
                        dialogShowing = false;
                        requestCallPermissions();
                        })
                        .setVertical(true)
                        .setCancelable(false);
                break;

            /* BAD_NUMBER */
            case DIALOG_BAD_NUMBER:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_BAD_NUMBER_MESSAGE")).setPositiveButton(
                        Stringer.get("CALLING_INTERMEDIATE_DIALOG_BAD_NUMBER_ACCEPT"), dialogDismissListener).setCancelable(false);
                builder.setTitle(Stringer.get("CALLING_INTERMEDIATE_DIALOG_BAD_NUMBER_TITLE"));
                break;

            /* DIALOG_CALLING_SOLVIDOR */
            case DIALOG_CALLING_SOLVIDOR:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_CALLING_SOLVIDOR_MESSAGE")).setPositiveButton(
                        Stringer.get("CALLING_INTERMEDIATE_DIALOG_CALLING_SOLVIDOR_ACCEPT"), dialogDismissListener).setCancelable(false);
                builder.setTitle(Stringer.get("CALLING_INTERMEDIATE_DIALOG_CALLING_SOLVIDOR_TITLE"));
                break;

            /* Call failed dialogs */
            case DIALOG_CALL_INIT_ERROR_500:
                builder.setMessage(Stringer.get("MAIN_CALL_INIT_ERROR_500"))
                        .setPositiveButton(Stringer.get("OK"), null).setOnDismissListener(dismissListener);
                break;

            case DIALOG_CALL_INIT_ERROR_404:
                // The stored settings are cleared as soon as this dialog is created, before the
                // user reacts; the button then restarts the app.
                preferences.clear();
                builder
                        .setMessage(Stringer.get("MAIN_CALL_INIT_ERROR_404"))
                        .setPositiveButton(Stringer.get("MAIN_CALL_INIT_ERROR_404_ACCEPT"),
                                view -> {
                                Main.restartApp(CallingIntermediate.this);
                    }).setTitle(Stringer.get("MAIN_CALL_INIT_ERROR_404_TITLE"));
                break;

            case DIALOG_CALL_INIT_ERROR:
                builder.setMessage(Stringer.get("MAIN_CALL_INIT_ERROR")).setPositiveButton(Stringer.get("OK"), null).setOnDismissListener(dismissListener);
                break;

            case DIALOG_DESTINATION_ERROR:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_MESSAGE")).setPositiveButton(
                        Stringer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), dialogDismissListener).setCancelable(false);
                break;

            case DIALOG_NO_3G_SUPPORT:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_NO_3G_SUPPORT_MESSAGE")).setPositiveButton(
                        Stringer.get("CALLING_INTERMEDIATE_DIALOG_NO_3G_SUPPORT_ACCEPT"), dialogDismissListener).setCancelable(false);
                break;

            case DIALOG_ERROR:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_ERROR_MESSAGE")).setPositiveButton(
                        Stringer.get("CALLING_INTERMEDIATE_DIALOG_ERROR_ACCEPT"), dialogDismissListener).setCancelable(false);
                break;

            /* Connection and activity dialogs */
            case DIALOG_WIFI_ON_3G:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_WIFI_ON_3G_MESSAGE"))
                        .setNegativeButtonWithBackground(Stringer.get("CALLING_INTERMEDIATE_DIALOG_WIFI_ON_3G_DENY"), dialogDismissListener,  DrawableIds.solvidor_button_grey)
                        .setNeutralButton(Stringer.get("CALLING_INTERMEDIATE_DIALOG_WIFI_ON_3G_ACCEPT"), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the network selection screen so the user can change the
                                // fail-safe mode, then closes this one.
                                dialogShowing = false;
                                startActivity(new Intent(CallingIntermediate.this,
                                        MobileExtensionBaseApplication.getSdk(CallingIntermediate.this).getActivityClass(OutgoingNetworkSelectionActivity.class)));
                                finish();
                            }

                        })
                .setVertical(true).setCancelable(false);
                break;

            case DIALOG_NO_INTERNET_CONNECTION:
                builder.setMessage(Stringer.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE")).setPositiveButton(
                        Stringer.get("UTILS_NO_INTERNET_CONNECTION_ACCEPT"), dialogDismissListener);
                builder.setTitle(Stringer.get("UTILS_NO_INTERNET_CONNECTION_TITLE"));
                break;

            case DIALOG_IN_CALL:
                builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_IN_CALL_MESSAGE")).setPositiveButton(
                        Stringer.get("CALLING_INTERMEDIATE_DIALOG_IN_CALL_ACCEPT"), dialogDismissListener).setCancelable(false);
                builder.setTitle(Stringer.get("CALLING_INTERMEDIATE_DIALOG_IN_CALL_TITLE"));
                break;

            case DIALOG_LOADING_MESSAGE:
                builder.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE"))
                        .setCancelable(false);

                // The loading dialog only clears the flag on dismissal and does not close the
                // screen, because a result dialog follows.
                builder.setOnDismissListener(dialogInterface -> dialogShowing = false);
                break;

            default:
                break;
        }

        return builder;
    }

    @Override
    protected void onDestroy() {
        Logger.get().debug(ILogger.eTag.VoXIP, "CallingIntermediate: onDestroy()");
        // As in onBackPressed, an unregister failure is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
        // Dropping the receiver and listener lets a destroyed activity be collected even if
        // something still refers to them.
        stateReceiver = null;
        dialogDismissListener = null;

        resolveTask = null;
        // The in-call task is interrupted, the setup task only flagged, and both are cleared so no
        // result reaches this dead activity.
        if (inCallTask != null) {
            inCallTask.cancel(true);
        }
        inCallTask = null;

        if (callSetupTask != null) {
            callSetupTask.cancel(false);
        }
        callSetupTask = null;

        // Undoes the addListener in onCreate, on both its branches.
        callManager.removeListener(stateListener);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A second launch replaces this screen: it closes and the new Intent starts a fresh
        // instance with the new contact.
        finish();

        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Turning off the pause transition keeps this short screen from flashing while it hands
        // over to the next one.
        super.onPause();

        /* No transition animation */
        overridePendingTransition(0, 0);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The resolve starts whatever the answer; later steps ask again for what they need.
            case REQUEST_CODE_CALL:
                /* Continue dialing whether or not the permission was granted */
                startResolveTask();
                break;
            case REQUEST_CODE_VOIP: // This occurs when we tried to place a call direct.
                // Only the first two grants, CALL_PHONE and RECORD_AUDIO in placeCall's order, are
                // checked; a shorter or empty result counts as a denial.
                if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startOutgoingCall();
                } else {
                    Toast.makeText(this, "No permission to make call and record audio", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case REQUEST_CODE_PHONE_CALL:
                // Checks only the first grant, CALL_PHONE; on denial a message dialog closes the
                // screen when dismissed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber(pendingNumber);
                } else {
                    showDialog(DIALOG_DIALTHROUGH_CALL_PERMISSION_MESSAGE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
