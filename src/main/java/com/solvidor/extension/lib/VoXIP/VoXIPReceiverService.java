/*
 * Runs as an Android service that receives VoIP engine events as start intents, each carrying an
 * int "msg" extra mapped to an eVoipState and a "data" string that is usually JSON call info.
 * onStartCommand first runs parseCallInfo, which matches the JSON "CID" against
 * CallManager.activeCall. It then switches on the state to update the call's hold flags, show
 * notifications through CallNotifications, start VoipEventTask work, or, on idle states, end the
 * call, maybe show the rating popup and clear CallManager state. The static foregroundStarted flag
 * lets startServiceCompat choose between startForegroundService and startService. The static
 * registration flags are reset on create and by resetHandledFlags, and they gate the registration
 * events.
 */
package com.solvidor.extension.lib.VoXIP;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.components.SolvidorService;
import com.solvidor.extension.lib.Activities.Rating;
import com.solvidor.extension.lib.Drawables;
import com.solvidor.extension.lib.RawResources;
import com.solvidor.extension.lib.call.CallManager;
import com.solvidor.extension.lib.call.CallType;
import com.solvidor.extension.lib.call.VoipCall;
import com.solvidor.extension.lib.rating.RatingManager;
import com.solvidor.infrastructure.config.ConfigManager;
import com.solvidor.infrastructure.logging.AppLogger;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.tasks.BackgroundTask;
import com.solvidor.infrastructure.telemetry.TelemetryChannel;
import com.solvidor.infrastructure.telemetry.TelemetryReporter;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoXIPReceiverService extends SolvidorService {

    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread that created the service.
     */
    private Handler mainHandler;
    /**
     * Set false when a call connects and true when an idle event deactivates a still-active call.
     */
    private boolean hasActiveCall;
    /**
     * Holds the task started for an incoming alert so that a later idle event can block on it
     * before ending the call; cleared after that wait.
     */
    private BackgroundTask incomingAlertTask = null;
    /**
     * Static so the static startServiceCompat can read it; true only after startForeground ran on
     * Android O or later, and cleared in onDestroy.
     */
    private static boolean foregroundStarted = false;

    /**
     * The registration events start their task only while these are false; onCreate and
     * resetHandledFlags set both back to false.
     */
    static boolean readyToRegisterHandled = false;
    static boolean registeredHandled = false;

    /**
     * optString returns an empty string for a missing key, so a missing CallType counts as not
     * turnaround; the comparison ignores case.
     */
    private static boolean isTurnaroundCall(JSONObject jsonCallInfo) {
        return "Turnaround".equalsIgnoreCase(jsonCallInfo.optString("CallType"));
    }

    // Caller IDs/names that do not identify the caller
    private static final List<String> blockedCallerIds = Arrays.asList("anonymous", "blocked", "out of area", "p", "private", "restricted", "unavailable", "unknown", "u", "name unavailable");

    /**
     * Case-insensitive exact match against the list, so "Private" and "UNKNOWN" return true, while
     * "" or a null callerId return false because equalsIgnoreCase(null) is false.
     */
    public static boolean isBlockedCaller(String callerId) {
        for (String blockedId : blockedCallerIds) {
            if (blockedId.equalsIgnoreCase(callerId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each new service instance starts with both flags cleared, so it handles the registration
        // events again.
        readyToRegisterHandled = false;
        registeredHandled = false;

        mainHandler = new Handler();

        // startForeground() must be called soon after startForegroundService(), so show a temporary notification
        showStartingNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed service is no longer in the foreground, so the next startServiceCompat must
        // go back to startForegroundService.
        foregroundStarted = false;
    }

    public static void startServiceCompat(Context context, Intent intent) {

        // Below Android O plain startService is always used; on O or later it is used only once
        // this service has already called startForeground.
        if (foregroundStarted || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    private void showStartingNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Only built on O or later, where the channel id is needed; on older versions the
            // service never enters the foreground here.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(Drawables.ic_notification)
                    .setContentTitle("Starting...")
                    .setContentIntent(PendingIntent.getActivity(this, 1, new Intent(), 0))
                    .setChannelId("channel_service")
                    .build();

            // Notification id 1; StartingNotificationTimeout receives this service and runs 500 ms
            // later on mainHandler.
            startForeground(1, notification);

            mainHandler.postDelayed(new StartingNotificationTimeout(this), 500);

            // Set only after startForeground has returned, so a failure there leaves
            // startServiceCompat using startForegroundService.
            foregroundStarted = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    public static void resetHandledFlags() {
        readyToRegisterHandled = false;
        registeredHandled = false;
    }

    /**
     * Writes one log line per extra, with the state name and the key left-aligned in a
     * five-character field; a null intent or an intent with no extras logs nothing.
     */
    private void logIntentExtras(Intent event, eVoipState msgType) {

        if (event != null) {
            Bundle bundle = event.getExtras();

            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    AppLogger.getInstance().info(LogCategory.VoXIP, "VoXIPReceiverService.printIntent: %1$s   %2$-5s - %3$s", msgType.name(), key, bundle.get(key));
                }
            }
        }
    }


    /**
     * Parses the JSON call info passed with a VoIP event.
     */
    public static CallInfo parseCallInfo(String jsonCallInfo) {

        // Results are gathered in locals and copied at the end, so every CallInfo field has a
        // defined value even when parsing fails part way.
        CallInfo parsed = new CallInfo();

        String param = null;

        JSONObject jsonCallObj = null;
        String callId = null;
        VoipCall call = null;

        boolean hasCallId = false;
        boolean hasCallInfo = false;
        boolean isRemoteHold = false;
        // Nothing in this method changes it, so CallInfo.isRemoteRelease is always false.
        boolean isRemoteRelease = false;

        // For null or empty data every field stays null or false.
        if (jsonCallInfo != null && !jsonCallInfo.isEmpty()) {

            hasCallInfo = true;

            try {
                jsonCallObj = new JSONObject(jsonCallInfo);
                // jsonCallObj is assigned before this read, so a JSON object without "CID" is
                // still returned, with hasCallInfo false and callId null.
                callId = jsonCallObj.getString("CID");

                // Only use the active call if it matches this call ID
                if (CallManager.activeCall != null && callId.equals(CallManager.activeCall.callId)) {
                    call = CallManager.activeCall;
                    hasCallId = true;
                }
                else {
                    AppLogger.getInstance().warn(LogCategory.VoXIP, "VoXIPReceiveService.onStartCommand No call object for call ID:" + callId);
                    call = null;
                }

            } catch (JSONException e) {
                hasCallInfo = false;
            }

            // "Param" is read in its own try so that a missing Param does not discard the CID
            // match; isRemoteHold is true only when Param is "state", ignoring case.
            if (hasCallInfo && jsonCallObj != null) {

                try {
                    param = jsonCallObj.getString("Param");
                    isRemoteHold = (param != null && param.equalsIgnoreCase("state"));
                } catch (JSONException e) {
                }
            }
        }

        parsed.param = param;
        parsed.jsonCallObj = jsonCallObj;
        parsed.callId = callId;
        parsed.call = call;
        parsed.hasCallId = hasCallId;
        parsed.hasCallInfo = hasCallInfo;
        parsed.isRemoteHold = isRemoteHold;
        parsed.isRemoteRelease = isRemoteRelease;

        return parsed;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        RatingManager rateManager = RatingManager.getInstance();

        // With no "msg" extra the state is looked up with -1.
        eVoipState voipState = eVoipState.getState(intent.getIntExtra("msg", -1));

        final String msgData = intent.getStringExtra("data");

        AppLogger.getInstance().info(LogCategory.VoXIP, "VoXIPReceiverService.onStartCommand: %1$s", voipState.toString());

        logIntentExtras(intent, voipState);

        // Get basic info about the current call (the call object may be null)
        CallInfo callInfo = parseCallInfo(msgData);

        String param = callInfo.param;
        JSONObject jsonCallObj = callInfo.jsonCallObj;
        String callId = callInfo.callId;

        VoipCall call = callInfo.call;
        boolean hasCallId = callInfo.hasCallId;
        boolean isRemoteHold = callInfo.isRemoteHold;
        boolean isRemoteRelease = callInfo.isRemoteRelease;

        switch (voipState) {

            // Incoming call alert
            case CallState_AlertIncoming:
            case CallState_AlertIncomingOffnet:
            {
                // Kept in the field so a later idle event can wait for it to finish.
                incomingAlertTask = new VoipEventTask(this, voipState, msgData, jsonCallObj);
                incomingAlertTask.startTask();

                // Turnaround calls get the turnaround ringtone resource; any other call, or
                // missing JSON, passes 0.
                CallNotifications.showIncomingCall(false, false, jsonCallObj != null && isTurnaroundCall(jsonCallObj) ? RawResources.turnaround_ringtone : 0, this);
                break;
            }


            // Ringtone changed
            case CallState_RingtoneChange: {

                // The ringtone is only changed while no call is active.
                if (CallManager.activeCall == null) {
                    CallNotifications.updateRingtone(param);
                }
                break;
            }


            // Call connected
            case CallState_ConnectedVoiceMail:
            case CallState_Connected: {

                if (call != null) {

                    hasActiveCall = false;
                    VoXIPBroadcasts.onCallConnected(this);

                    // The remote-hold state is saved before all three hold flags are cleared, so
                    // showConnected still learns whether the call was on remote hold.
                    boolean onHold = call.onRemoteHold;
                    call.onGsmHold = false;
                    call.onLocalHold = false;
                    call.onRemoteHold = false;

                    if (hasCallId) {
                        CallNotifications.showConnected(param, false, isRemoteRelease, onHold, VoXIPBroadcasts.isAppInForeground(), this);

                        // Voicemail connections update the notification but start no background
                        // task.
                        if (voipState == eVoipState.CallState_Connected) {
                            new VoipEventTask(this, voipState, msgData, jsonCallObj).startTask();
                        }
                    }

                    if (!call.isActive()) {
                        call.activate();
                    }
                }

                break;
            }


            // Call ringing
            case CallState_Ringing:
            case CallState_In_Progress: {

                // hasCallId is only true when jsonCallObj was parsed, so jsonCallObj is non-null
                // here; a missing Param is logged as a JSONException.
                if (call != null && hasCallId) {
                    try {
                        String state = jsonCallObj.getString("Param");
                        if (voipState == eVoipState.CallState_In_Progress) {
                            CallNotifications.showInProgress(state, false, VoXIPBroadcasts.isAppInForeground());
                        } else {
                            CallNotifications.showRinging(state, false, VoXIPBroadcasts.isAppInForeground());
                        }
                    } catch (JSONException e) {
                        AppLogger.getInstance().error(LogCategory.VoXIP, "InCall:" + "MessagesReceiver, JSONException:" + e.getMessage());
                    }
                }

                break;
            }


            case CallState_Confirmed: {

                if (call != null && hasCallId) {
                    CallNotifications.showConfirmed(false, VoXIPBroadcasts.isAppInForeground());
                }

                break;
            }


            // Broadcast whether or not the event matches the active call.
            case CallState_Hangup: {
                VoXIPBroadcasts.onCallHangup(this);
                break;
            }

            case CallState_OnHold_GSM: {

                if (call != null) {

                    call.onLocalHold = true;

                    // resumeAfterGsmHold is recorded only on the first GSM hold, so repeated hold
                    // events cannot overwrite it; it is true only when the event matched the
                    // active call.
                    if (!call.onGsmHold) {
                        call.onGsmHold = true;
                        call.resumeAfterGsmHold = hasCallId;
                    }
                }

                break;
            }

            case CallState_GSM_End: {

                // The call is resumed and unmuted only if it is still active and was flagged on
                // GSM hold; the flag is cleared in every case once GSM hold ends.
                if (call != null && call.onGsmHold) {
                    call.onGsmHold = false;

                    if (hasCallId) {

                        AppLogger.getInstance().info(LogCategory.VoXIP, "VoXIPReceiverService.CallState_GSM_End: ActiveId:" + call.callId);

                        if (call.isActive() && call.resumeAfterGsmHold) {
                            VoXIPBroadcasts.resumeCall(this, callId, true);
                            VoXIPBroadcasts.setMute(this, call.callId, false);
                        }
                    }

                    call.resumeAfterGsmHold = false;
                }

                break;
            }

            case CallState_RemoteHold: {

                if (call != null) {

                    // When Param is not "state", a "localUnhold" Param also clears the local hold
                    // flag.
                    if (!isRemoteHold) {
                        if (param != null && param.equalsIgnoreCase("localUnhold")) {
                            call.onLocalHold = false;
                        }
                    }

                    call.onRemoteHold = true;

                    // The remote-hold notification is shown only for a matched call and not for a
                    // plain "state" update.
                    if (hasCallId) {
                        if (!isRemoteHold) {
                            CallNotifications.showRemoteHold();
                        }
                    }
                }

                break;
            }


            case CallState_OnHold: {

                if (call != null) {

                    if (!isRemoteHold) {
                        // When Param is not "state", a "remoteUnhold" Param clears the remote hold
                        // flag before the local hold is set.
                        if (param != null && param.equalsIgnoreCase("remoteUnhold")) {
                            call.onRemoteHold = false;
                        }
                    }

                    call.onLocalHold = true;
                    // The third argument is the active call's remote-hold flag, or false when
                    // there is no active call.
                    CallNotifications.refreshOngoingCall(isRemoteRelease, hasCallId, CallManager.activeCall == null ? false : CallManager.activeCall.onRemoteHold);
                }

                break;
            }


            case CallState_Idle:
            case CallState_Inactive:
            case CallState_Idle_NotAuth:
            case CallState_Idle_NotReg:
            case CallState_Idle_Busy:
            case CallState_Idle_WrongDest:
            case CallState_Idle_NoAnswer:
            case CallState_Idle_General:
            case CallState_Idle_GSM:
            case CallState_Idle_NoBalance:
            case CallState_Idle_NoPlan: {

                // This idle event must not end the call while the incoming-alert task is still
                // running.
                if (incomingAlertTask != null) {
                    // Wait for the AlertIncoming task to finish before handling the idle state
                    AppLogger.getInstance().info(LogCategory.VoXIP, "VoXIPReceiverService.onStartCommand: CallState_Idle* - waiting for AlertIncoming Async Task");
                    try {
                        // get() blocks the thread running onStartCommand until the task ends; on
                        // interrupt or failure the trace is printed and the field is still
                        // cleared.
                        incomingAlertTask.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    incomingAlertTask = null;
                    AppLogger.getInstance().info(LogCategory.VoXIP, "VoXIPReceiverService.onStartCommand: CallState_Idle* - after waiting for AlertIncoming Async Task");

                    // Re-parse the call info after waiting
                    callInfo = parseCallInfo(msgData);

                    param = callInfo.param;
                    jsonCallObj = callInfo.jsonCallObj;
                    callId = callInfo.callId;

                    call = callInfo.call;
                    hasCallId = callInfo.hasCallId;
                    isRemoteHold = callInfo.isRemoteHold;
                    isRemoteRelease = callInfo.isRemoteRelease;
                }

                // Without a call matching the active call, none of the end-of-call handling below
                // runs.
                if (call != null) {

                    if (call != null) {
                        if (voipState == eVoipState.CallState_Idle_WrongDest) {
                            call.wrongDestination = true;
                        }

                        call.ended = true;

                        // hasActiveCall records that the call was still active when it ended.
                        if (call.isActive())
                        {
                            hasActiveCall = true;
                            call.deactivate();
                        }
                    }


                    // Rating feature
                    boolean shouldDisplayRating = rateManager.shouldShowRatingPopup();
                    AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - shouldShowRatingPopup: " + shouldDisplayRating);

                    if (shouldDisplayRating) {

                        if (CallManager.activeCall != null) {
                            int counter = rateManager.getGoodCallsCounter();
                            int popupCounter = rateManager.getDisplayPopupCounter();
                            long callDuration = CallManager.activeCall.getDuration();
                            boolean isGoodQuality = rateManager.isGoodQuality();

                            AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - goodCallsCounter: " + counter);
                            AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - displayPopupCounter: " + popupCounter);
                            AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - callDuration: " + callDuration);
                            AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - isGoodQuality: " + isGoodQuality);

                            // Minimum quality call duration from config, multiplied by 60
                            int qualityCallDuration = ConfigManager.getInstance().getConfig().getInt("RATER_QUALITY_CALL_DURATION", 5) * 60;

                            // Only increment counters if quality call and call duration > config value
                            if (isGoodQuality && callDuration > qualityCallDuration) {

                                // The pre-increment means the stored count and the threshold check
                                // both see the new value.
                                rateManager.setGoodCallsCounter(++counter);

                                // Wait for 3 good quality calls before displaying popup
                                if (counter >= 3) {

                                    popupCounter++;
                                    rateManager.setDisplayPopupCounter(popupCounter);

                                    // Max 2 times
                                    if (popupCounter >= 2) {
                                        // Turn the feature off so the popup is not shown again
                                        rateManager.setRatingEnabled(false);
                                    }

                                    // Reset counter
                                    rateManager.setGoodCallsCounter(0);

                                    // Show popup
                                    Rating.start(getApplicationContext());

                                    AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - showing popup");
                                }

                                AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - updated goodCallsCounter: " + counter);
                                AppLogger.getInstance().info(LogCategory.VoXIP, "Rating - updated displayPopupCounter: " + popupCounter);
                            }
                        }
                    }

                    // The first argument is true only for the busy idle states.
                    CallNotifications.showCallEnded(
                            voipState == eVoipState.CallState_Idle_Busy || voipState == eVoipState.CallState_Idle_Video_Busy,
                            hasCallId, isRemoteRelease, false, this);

                    VoXIPBroadcasts.reset();

                    // Incoming calls are left for IncomingCallCleanupTask; for other calls
                    // activeCall is cleared at once. In both cases callInProgress is then cleared.
                    if (CallManager.activeCall != null && (CallManager.activeCall.type == CallType.Incoming_Call || CallManager.activeCall.type == CallType.Incoming_Turnaround)) {
                        new IncomingCallCleanupTask(this).startTask();
                    } else {
                        CallManager.activeCall = null;
                    }

                    CallManager.callInProgress = false;
                }

                break;
            }

            case DeviceState_HeadsetChange: {

                // Data "0" passes false and any other value, including null, passes true; the last
                // argument is whether the app is in the foreground.
                CallNotifications.refreshOngoingCall(!"0".equals(msgData), false, VoXIPBroadcasts.isAppInForeground());
                break;
            }

            case DeviceState_CriticalFailure: {

                String failureData = intent.getStringExtra("data");
                // The raw "data" extra is passed on together with any JSON parsed from it.
                new VoipEventTask(this, voipState, failureData, jsonCallObj).startTask();
                break;
            }

            case MessageState_SendArsMessage: {

                String remoteText = intent.getStringExtra("data");
                // The raw data string is forwarded unchanged to the telemetry channel.
                TelemetryReporter.getInstance().send(TelemetryChannel.VoxipTelemetry, remoteText);
                break;
            }

            case MessageState_NewMessage: {
                new CallManager(this).handleNewMessage();
                break;
            }

            case RegState_ReadyToRegister: {

                // The task starts only while the flag is false, so a duplicate event after it is
                // set does nothing here.
                if (!readyToRegisterHandled) {
                    new VoipEventTask(this, voipState, msgData, jsonCallObj).startTask();
                }
                break;
            }

            case RegState_Registered: {

                // Skip if the registered event was already handled
                if (!registeredHandled) {
                    new VoipEventTask(this, voipState, msgData, jsonCallObj).startTask();
                }
                break;
            }

            default: {

                // Nothing to do
            }
        }

        // After the process is killed the system does not restart the service to resend these
        // intents, so events sent in that time are not replayed.
        return START_NOT_STICKY;
    }
}
