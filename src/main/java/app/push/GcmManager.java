/*
 * Receives push messages and push-token changes, keeps the push token registered with the server,
 * and turns call pushes into call setup. Intents that come in through onIncomingIntent or
 * handleMessageData are queued until onApplicationReady. After that, handleIntent routes each one
 * by its "message" extra or by the action of the registration or tracking alarm. The token upload
 * runs on a background thread and is backed by AlarmManager retries that share
 * registrationPendingIntent. The AppSettings flag for a passed registration decides whether
 * register has to send again.
 */
package app.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import app.call.VoXIPAPIProxy;
import app.call.VoXIPNotification;
import app.calls.RecentCallsManager;
import preferences.PreferencesProvider;
import app.resources.NotificationHelper;
import settings.AppSettings;
import app.voice.api.PushTokenPutRequest;
import app.voice.api.PushTokenPutResponse;

import account.AccountManager;

import com.solvidor.extension.lib.Activities.SplashScreen;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.ServerEndpoint;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.utils.FunctionTimer;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.util.LinkedList;

import telemetry.TelemetryLogger;
import telemetry.TelemetryLoggers;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmManager {
    private Context context;
    private PendingIntent registrationPendingIntent;
    /**
     * Intents received before onApplicationReady, replayed in arrival order once the app is ready;
     * the list is untyped, so each entry is cast back to Intent when polled.
     */
    private LinkedList queuedIntents;
    private PendingIntent trackingPendingIntent;
    /**
     * elapsedRealtime of the last time scheduleTrackingAlarm armed the tracking alarm; it starts
     * at 0 and throttles re-arming to once every three minutes.
     */
    private long lastTrackingTime;
    private PowerManager.WakeLock wakeLock;
    private Handler handler;
    private PowerManager powerManager;
    private boolean appReady;

    public GcmManager(Application app) {
        Logger.get().debug("GcmManager:GcmManager");
        context = app;
        appReady = false;
        Intent regAlarm = new Intent("ACTION_COM_SOLVIDOR_MOBILEEXTENSION_ALARM_SEND_REG_ID_TO_SERVER");
        // A single PendingIntent serves every schedule and cancel of the registration alarm, so
        // AlarmManager treats them as one alarm: setting it again replaces the pending one, and
        // cancel removes whichever is pending.
        registrationPendingIntent = PendingIntent.getBroadcast(app, 0, regAlarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        handler = new Handler();
        queuedIntents = new LinkedList();
        logStatus();
    }

    /**
     * The "message" extra is checked before the action, so an intent carrying it is handled as a
     * push whatever its action. The tracking alarm only sets the telemetry transport, and intents
     * matching no branch are dropped.
     */
    private void handleIntent(final Intent intent) {
        Logger.get().debug("GcmManager:executeIncomingIntent intent=" + intent);
        if (intent.hasExtra("message")) {
            onMessageIntent(intent);
        } else if ("ACTION_COM_SOLVIDOR_MOBILEEXTENSION_ALARM_SEND_REG_ID_TO_SERVER".equals(intent.getAction())) {
            sendRegistrationIdToServer();
        } else if ("ACTION_COM_SOLVIDOR_MOBILEEXTENSION_ALARM_SEND_GCM_TRACKING_INFO_TO_SERVER".equals(intent.getAction())) {
            TelemetryLoggers.getInstance().setTransport(TelemetryLogger.TelemetryTransport.C2dm);
        }
    }

    public void onApplicationReady(MobileExtensionBaseApplication application) {
        // appReady is set before draining so that later intents go straight to handleIntent;
        // pollFirst returns null once the queue is empty, which ends the loop.
        scheduleTrackingAlarm(true);
        appReady = true;
        Intent intent;
        while ((intent = (Intent)queuedIntents.pollFirst()) != null) {
            handleIntent(intent);
        }
    }

    /**
     * An FCM data message: its keys become the intent extras a GCM push carried, so it takes the
     * same path (the "message" extra holds the push JSON).
     */
    public void handleMessageData(java.util.Map<String, String> data) {
        // Every value is a string, so onMessageIntent can read the "message" extra with
        // getStringExtra.
        Intent intent = new Intent();
        for (java.util.Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        onIncomingIntent(intent);
    }

    public void onIncomingIntent(Intent intent) {
        if( appReady ) {
            handleIntent(intent);
        } else {
            Logger.get().debug("GcmManager:onIncomingIntent App is not ready. intent=" + intent);
            queuedIntents.add(intent);
        }
    }

    // ########################### onNewToken ########################################
    public void onNewToken(String newToken) {
        Logger.get().debug("GcmManager.onNewToken() token=" + newToken);
        // The passed flag is cleared before the new token is stored so that register won't skip
        // the upload; only a 200 response sets it again.
        AppSettings.getInstance().setRegistrationIdPassedToServer(false);
        AppSettings.getInstance().setGcmToken(newToken);
        TelemetryLoggers.getInstance().logEvent(AccountManager.getInstance().getSipData().getUserId(), newToken);
        sendRegistrationIdToServer();
    }

    // ############################ register PUSH ########################################################
    public void register(boolean withImmediate) {
        Logger.get().debug("GcmManager:register");
        logStatus();

        // Uploads only when a sender id resolves, a token has already been stored through
        // onNewToken, and that token has not yet been accepted by the server.
        String registrationId = getGcmSenderId();
        if (StringUtils.isNullOrEmpty(registrationId)) {
            return;
        }

        String token = AppSettings.getInstance().getGcmToken();
        if (StringUtils.isNullOrEmpty(token)) {
            return;
        }

        if (AppSettings.getInstance().isRegistrationIdPassedToServer()) {
            return;
        }
        sendRegistrationIdToServer();
    }

    // ############################# register the push token at the server  ###########################
    // will trigger an alarm when fail
    public void sendRegistrationIdToServer() {
        Logger.get().debug("GcmManager:sendRegistrationIDToServer ");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before each attempt, a 30-minute repeating wakeup alarm (1000*60*30 ms, first firing 30
        // minutes from now) is armed. Its firing makes handleIntent call this method again, and a
        // successful upload cancels it in registerPushLocally.
        am.cancel(registrationPendingIntent);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 30, 1000 * 60 * 30, registrationPendingIntent);
        new Thread((pushTokenRunnable), "put_pushToken").start();
    }

    private String getGcmSenderId() {
        // A sender id stored in preferences wins. Otherwise, each listed test or lab server type
        // maps to the non-production id and any other type maps to the production id. Enum.valueOf
        // throws if the configured string names no ServerType.
        String registrationId = PreferencesProvider.getInstance().values().getString("GCM_SENDER_ID", null);

        if (StringUtils.isNullOrEmpty(registrationId)) {
            String arsServerUrlType = VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL_TYPE);
            ServerEndpoint.ServerType type = ServerEndpoint.ServerType.valueOf(arsServerUrlType);
            switch (type) {
                case RDIE:
                case DEV:
                case RDIE_IN_A_BOX_A:
                case RDIE_IN_A_BOX_B:
                case CUSTOM:
                case QA:
                case QA1:
                case QA2:
                case DEVINT:
                case DEVLAB:
                case SYSTESTA:
                case SYSTESTB:
                case TRAINING:
                case VONAGELABS:
                    registrationId = "YOUR_GCM_SENDER_ID_NONPROD";
                    break;

                default:
                    registrationId = "YOUR_GCM_SENDER_ID_PROD";
                    break;
            }

        }

        if (StringUtils.isNullOrEmpty(registrationId)) {
            Toast.makeText(context, "Missing GCM sender-id.\nThe production enviroment is not supporting GCM yet.", Toast.LENGTH_LONG).show();
        }

        return registrationId;
    }

    /**
     * Runs on the put_pushToken thread and reads the token from AppSettings at run time, so
     * whatever token is stored when the thread runs is the one sent.
     */
    private Runnable pushTokenRunnable = new Runnable() {

        @Override
        public void run() {
            AccountManager accountManager = AccountManager.getInstance();
            PushTokenPutRequest pushTokenPutRequest = new PushTokenPutRequest(accountManager.getDeviceId(),
                    AppSettings.getInstance().getGcmToken(), "YOUR_PUSH_APP_ID", true);
            PushTokenPutResponse pushTokenPutResponse = (PushTokenPutResponse) pushTokenPutRequest.execute();
            // Only HTTP 200 counts as success. Any other status replaces the repeating alarm with
            // one non-wakeup alarm three minutes out (1000*60*3 ms) on the same PendingIntent;
            // when it fires, the alarm cycle is re-armed.
            if (pushTokenPutResponse.getStatus() == HttpResponseCode.OK_200) {
                Logger.get().debug("UpdatePushToken_Put_Response - success " + "DeviceId=" + accountManager.getDeviceId() + " gcmToken=" + AppSettings.getInstance().getGcmToken());
                registerPushLocally();
                return;
            }

            Logger.get().error("UpdatePushToken_Put_Response - error, will retry later " + "DeviceId=" + accountManager.getDeviceId() + " gcmToken=" + AppSettings.getInstance().getGcmToken());
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * 60 * 3, registrationPendingIntent);
        }
    };

    /**
     * Marks the token as accepted so register stops resending, and cancels the shared registration
     * alarm, whether the repeating one or the three-minute one is pending.
     */
    private void registerPushLocally() {
        Logger.get().debug("GcmManager.registerPushLocally()");

        // Persist the regID - no need to register again.
        AppSettings.getInstance().setRegistrationIdPassedToServer(true);

        // cancel the registration alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(registrationPendingIntent);

        logStatus();
    }

    /**
     * Unless withImmediate is true, re-arming is skipped within three minutes (180000 ms) of the
     * last arm. For example, a last arm at 100000 ms and a current time of 200000 ms give 100000 <
     * 180000, so the method returns. Otherwise it arms a roughly daily non-wakeup alarm
     * (24*60*60*1000 ms), with the first firing three minutes out.
     */
    private void scheduleTrackingAlarm(boolean withImmediate) {
        if (!(withImmediate || SystemClock.elapsedRealtime() - lastTrackingTime >= 1000 * 60 * 3)) {
            return;
        }

        lastTrackingTime = SystemClock.elapsedRealtime();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent trackInfo = new Intent("ACTION_COM_SOLVIDOR_MOBILEEXTENSION_ALARM_SEND_GCM_TRACKING_INFO_TO_SERVER");
        // An equal intent with the same request code yields a matching PendingIntent, so the
        // cancel below clears the previously armed tracking alarm before it is set again.
        trackingPendingIntent = PendingIntent.getBroadcast(context, 0, trackInfo, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(trackingPendingIntent);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ((long) (1000 * 60 * 3)), 24 * 60 * 60 * 1000, trackingPendingIntent);
    }

    private void logStatus() {
        Logger.get().debug("GcmManager.logStatus() RegistartionIDPassedToServer=%s registrationID=%s", AppSettings.getInstance().isRegistrationIdPassedToServer(), AppSettings.getInstance().getGcmToken());
    }

    private void onMessageIntent(Intent intent) {
        {
            // extras is non-null because handleIntent calls this method only when the "message"
            // extra is present.
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if( value != null) {
                    Logger.get().debug("GcmManager.onMessageIntent() key=%s value=%s ", key, (String)Utils.getIntentExtras(value.toString()));
                }
            }
        }

        String voxipInfo = intent.getStringExtra("message");
        // Telemetry is recorded before the type is parsed, so pushes with valid JSON but an
        // unknown type are still tracked.
        insertGcmTrack(voxipInfo);

        Logger.get().debug("GcmManager.onMessageIntent message=" + voxipInfo);

        VoXIPNotification notify = new VoXIPNotification(voxipInfo);
        // Call types go to newCallFromPush2 with the push's trackId when the call stack is
        // initialized; otherwise, with permissions granted, startVoXIP is called with that
        // trackId. MissedCall only refreshes missed calls from the server, and other types are
        // ignored.
        if (notify.type != null) {
            switch (notify.type) {
                case Ocall:
                case Callback:
                    // Without permissions, Ocall and Callback show the no-permission notification
                    // and then still run the shared call branch below.
                    if (!VoXIPAPIProxy.hasRequiredPermissions(context)) {
                        NotificationHelper.showMissedCallNoPermissionNotification(context);
                        // don't break there.
                    }
                case Dcall:
                case Rcall:
                case Vcall:
                case IncomingCall: {
                    Logger.get().debug("****** incoming call push ******");
                    if (VoXIPAPIProxy.getInstance().isVoxipInitialized()) {
                        Logger.get().debug("****** voxip init newCallFromPush ******");
                        VoXIPAPIProxy.getInstance().newCallFromPush2(notify.trackId, "");
                    } else {
                        Logger.get().debug("****** voxip not init check hasPermissions ******");
                        if (VoXIPAPIProxy.hasRequiredPermissions(context)) {
                            // Init voxip with trackId payload
                            Logger.get().debug("****** voxip not init startVoXIP ******");
                            VoXIPAPIProxy.getInstance().startVoXIP(notify.trackId, "");
                        } else {
                            showCallNotification((String)null);
                        }
                    }
                    break;
                }

                case MissedCall: {
                    RecentCallsManager.getInstance(context).fetchMissedCallsFromServer();
                    break;
                }

            }

        } else {
            Logger.get().error(ILogger.eTag.GENERAL, "notify.Type==null " + voxipInfo);
        }
    }

    /**
     * Reads TrackId from the push JSON, defaulting to "0" when the key is absent, and logs it
     * under the C2dm transport. Invalid JSON is logged and skips both the event and the tracking
     * alarm; a null message does nothing.
     */
    private void insertGcmTrack(String voxipInfo) {
        if (voxipInfo != null) {
            try {
                JSONObject object = new JSONObject(voxipInfo);
                String trackId = object.optString("TrackId", "0");
                TelemetryLoggers.getInstance().logEventWithTransport(TelemetryLogger.TelemetryTransport.C2dm, trackId);
                scheduleTrackingAlarm(false);
            } catch (JSONException e) {
                Logger.get().error("GcmManager.insertGCMTrack() msg=%s  ", e.getMessage());
            }
        }
    }

    /**
     * Acts only for a non-empty callId. The flags bring an existing main activity forward in a new
     * task, and ACTION_NOTIFICATION_CALL with tab -1 carries the call id to it.
     */
    private void showCallNotification(String callId) {
        if(!TextUtils.isEmpty(callId)) {
            Intent intent = SplashScreen.createMainNotificationIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("tab", -1);
            intent.setAction("ACTION_NOTIFICATION_CALL");
            intent.putExtra("extra_call_id", callId);
            context.startActivity(intent);
        }
    }

    /**
     * Releases wakeLock only if it exists and is held, since releasing an unheld lock throws;
     * FunctionTimer logs the elapsed time either way.
     */
    private void releaseWakeLock() {
        FunctionTimer functionTimer = new FunctionTimer(this, "releaseLock");
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
            functionTimer.print("released previous lock");
        }
        functionTimer.print();
    }

    private Runnable releaseLockRunnable = new Runnable() {

        @Override
        public void run() {
            releaseWakeLock();
        }
    };


}
