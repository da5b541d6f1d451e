/*
 * Wraps a single VoXIPBridge behind a process-wide instance that is created lazily, and forwards
 * call, registration, routing and lifecycle requests to it. initialize must run before
 * getInstance, which otherwise throws NotInitializedException. Creating the instance registers a
 * VoXIPReceiver for the VoXIP intent action and gives the application context to VoXIPDefaults
 * before the bridge is built. startVoXIP configures the bridge and then calls InitVoxip, stopping
 * early when the account is not registered. The proxy also keeps some local state: the last route
 * chosen through its route methods, the SRTP setting, foreground and started flags, and whether
 * initialization was reported.
 */
package app.call;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.solvidor.VOIPManagerAndroid.VoXIPAudioPlayingInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPBridge;
import com.solvidor.VOIPManagerAndroid.VoXIPConnectivityInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.VoXIPDeviceInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPStartInfo;
import com.solvidor.VOIPManagerAndroid.eRejectReason;
import com.solvidor.VOIPManagerAndroid.eVoXIPVersion;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.resources.SoundIds;
import account.AccountManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Proxy class for initializing VoXIP and making API calls.
 *
 */
public class VoXIPAPIProxy {

    /**
     * Built once when the class loads. It holds the single action from
     * VoXIPDefaults.getIntentFilter that the receiver listens for.
     */
    public static final IntentFilter receiverFilter = createIntentFilter();
    /**
     * volatile, so the unlocked check in initialize and getInstance sees a fully constructed
     * instance from any thread.
     */
    private static volatile VoXIPAPIProxy instance = null;
    private static final Object lock = new Object();
    /**
     * A non-empty value is passed to SetUpBreakpad on the next startVoXIP and then cleared, so
     * each dump is set up only once.
     */
    private static String pendingBreakpadDump = "";
    public static final eVoXIPVersion voxipVersion = eVoXIPVersion.VM;
    /**
     * Set at the end of each startVoXIP that gets past the registration check, and null before
     * that.
     */
    public Date startedAt;
    private Context context;
    private int audioRoute = -1;

    private VoXIPBridge bridge = null;

    /**
     * Keeps the application context rather than the caller's, so the long-lived instance does not
     * hold an Activity. The receiver is registered and VoXIPDefaults receives the context before
     * createBridge runs.
     */
    protected VoXIPAPIProxy(Context context) {
        this.context = context.getApplicationContext();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(new VoXIPReceiver(), receiverFilter);
        VoXIPDefaults.androidContext = this.context;
        createBridge();
    }

    public static void warmUp() {
    }

    public static void onUnload() {
    }

    private static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(VoXIPDefaults.getIntentFilter());
        return filter;
    }

    /**
     * Double-checked locking. The outer test skips the lock once the instance exists, and the
     * inner test stops two racing threads from both constructing one. Later calls, even with
     * another context, keep the first instance.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VoXIPAPIProxy(context);
                }
            }
        }
    }

    /**
     * Throws an unchecked exception instead of returning null, so every caller must run after
     * initialize.
     */
    public static VoXIPAPIProxy getInstance() {
        if (instance == null) {
            throw new NotInitializedException();
        } else {
            return instance;
        }
    }

    /**
     * CALL_PHONE and RECORD_AUDIO are always checked. From API 31, READ_PHONE_STATE is added, and
     * from API 33 POST_NOTIFICATIONS too. For example, on API 33 four permissions go to
     * Permissions.hasPermission, whose result is returned.
     */
    public static boolean hasRequiredPermissions(Context context) {
        List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO));

        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (currentApiVersion >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        String[] currentPermissions = permissions.toArray(new String[0]);
        return Permissions.hasPermission(context, currentPermissions);
    }

    /**
     * Synchronized on the instance; none of the other bridge calls here are.
     */
    public synchronized void releaseIncallLocks() {
        bridge.releaseIncallLocksAndListeners();
    }

    /**
     * -1 until a route method runs or after resetAudioRoute; 0 after earpiece, 1 after speaker, 2
     * after Bluetooth. routeAudioThroughHeadset and setInitialCallAudioRoute leave it unchanged.
     */
    public int getAudioRoute() {
        return audioRoute;
    }

    public void resetAudioRoute() {
        audioRoute = -1;
        bridge.getVoxipAudioPlaying().setAudioInNormalMode();
    }

    public void routeAudioThroughBluetooth() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:routeAudioThroughBluetooth()");
        bridge.RouteAudioThruBluetooth();
        audioRoute = 2;
    }

    public void routeAudioThroughEarpiece() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:routeAudioThroughEarpiece()");
        bridge.RouteAudioThruEarpiece();
        audioRoute = 0;
    }

    /**
     * Sets the audio interface's route to 0 and posts the earpiece-on state code through the JNI
     * callback. It returns early if the bridge has no audio interface yet.
     */
    public void routeAudioThroughHeadset() {
        Logger.get().debug(ILogger.eTag.CALLS, "VoXIPAPIProxy:routeAudioThroughHeadset() enter");
        VoXIPAudioPlayingInterface voxipAudioPlayingInterface = bridge.getVoxipAudioPlaying();
        if (voxipAudioPlayingInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "VoXIPMediaAPIProxy:setAudioThroughHeadset() - VoXIPBridge did not start yet. Returning ");
            return;
        }
        voxipAudioPlayingInterface.setAudioRoute(0);
        bridge.GetJNIVoXIPCallBack().SendMessage(eVoipState.CallState_EarpieceOn.getCode());
    }

    public void routeAudioThroughSpeaker() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:routeAudioThroughSpeaker()");
        bridge.RouteAudioThruSpeaker();
        audioRoute = 1;
    }

    /**
     * Passes the application context, the call id, the key and a fixed true to the bridge.
     */
    public void sendDTMF(String callId, String dtmfKey) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:sendDTMF() [callId = " + callId + ", dtmfKey = " + dtmfKey + "]");
        bridge.SendDTMF(context, callId, dtmfKey, true);
    }

    public void setAppGoToBackground() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:setAppGoToBackground()");
        bridge.InCallAppToBackground();
        // inForeground mirrors the last background or foreground notice given to the bridge.
        inForeground = false;
    }

    public void setAppGoToForeground() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:setAppGoToForeground()");
        bridge.InCallAppToForeground();
        inForeground = true;
    }

    public void setDisplayName(String displayName) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:setDisplayName() [DisplayName = " + displayName + "]");
        bridge.SetDisplayName(displayName);
    }

    /**
     * The parameter shadows the field, so this.audioRoute is not changed. The value goes to the
     * bridge together with the fixed key and true.
     */
    public void setInitialCallAudioRoute(int audioRoute) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:setInitialCallAudioRoute() [audioRoute = " + audioRoute + "]");
        VoXIPAudioPlayingInterface audioPlayingInterface = bridge.getVoxipAudioPlaying();
        if (audioPlayingInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "VoXIPMediaAPIProxy:setAudioThroughHeadset() - VoXIPBridge did not start yet. Returning ");
            return;
        }
        bridge.setInitialCallAudioRoute("VoXIP_HEADSET_STATE", true, audioRoute);
    }

    public void setSrtpEnabled(boolean enabled) {
        // Only changes are forwarded. srtpEnabled starts as false, so the setSrtpEnabled(false) in
        // startVoXIP sends nothing to the bridge on a first start, while a later change to true
        // does reach it.
        if (srtpEnabled != enabled) {
            srtpEnabled = enabled;
            bridge.setSRTPEnabled(enabled);
        }
    }

    public void startCallRoute() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:startCallRoute()");
        // Prefers Bluetooth when the bridge reports it can be used and otherwise uses the
        // earpiece, recording route 2 or 0 to match.
        if (bridge.CanUseBluetooth()) {
            Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:startCallRoute() BT");
            bridge.RouteAudioThruBluetooth();
            audioRoute = 2;
        } else {
            Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:startCallRoute() Earpiece");
            bridge.RouteAudioThruEarpiece();
            audioRoute = 0;
        }
    }

    public void startVoXIP(String callID, String pushToken) {
        Logger.get().debug(ILogger.eTag.CALLS, "VoXIPAPIProxy:StartVoXIP(): callID:" + callID + " pushToken:" + pushToken);
        // The breakpad setup and log level are applied before the registration check, so they take
        // effect even when the start stops early.
        if (!pendingBreakpadDump.isEmpty()) {
            bridge.SetUpBreakpad(pendingBreakpadDump);
            pendingBreakpadDump = "";
        }
        bridge.SetLogLevel(false);

        boolean pushEnabled = AccountManager.getInstance().isRegistered();
        if (!pushEnabled) {
            Logger.get().debug(ILogger.eTag.CALLS, "VoXIPAPIProxy:StartVoXIP()  User not logged in, aborting");
            return;
        }

        VoXIPStartInfo voXIPStartInfo = new VoXIPStartInfo();
        // A non-null callID marks the start as coming from a push, and the id and token are passed
        // along with it.
        voXIPStartInfo.callFromPush = (callID != null);
        voXIPStartInfo.pushCallId = callID;
        voXIPStartInfo.pushToken = pushToken;
        voXIPStartInfo.ringingResource = SoundIds.ringing;
        voXIPStartInfo.ringingCallWaitingResource = SoundIds.alert_incoming_waiting;
        voXIPStartInfo.busyResource = SoundIds.busy;
        voXIPStartInfo.alertResource = SoundIds.alert;
        voXIPStartInfo.alertCallWaitingResource = SoundIds.alert_incall_waiting;
        voXIPStartInfo.alertNewCallWaitingResource = SoundIds.alert_incoming_waiting;
        voXIPStartInfo.endCallResource = SoundIds.end_call;
        voXIPStartInfo.holdResource = SoundIds.hold;
        voXIPStartInfo.beginHoldResource = SoundIds.call_on_hold;
        voXIPStartInfo.endHoldResource = SoundIds.call_off_hold;
        // started is set before the bridge is configured; setStarted can change it later.
        started = true;

        // Every setting is applied before InitVoxip below receives the start info. For example, at
        // most one active call is allowed, the no-audio timeout is 20 and the desired registration
        // expiration is 600.
        bridge.SetMaxNumberOfActiveCalls(1);
        bridge.setTLSEnabled(false);
        bridge.setTCP2Enabled(true);
        bridge.setICE2Enabled(false);
        bridge.setRED2Enabled(false);
        bridge.setUseRegisterBasedReadyForCall(false);
        bridge.setCallHandoffEnabled(true);
        bridge.setNoAudioTimeout(20);
        bridge.setiLBC2Enabled(true);
        bridge.setISAC2Enabled(true);
        bridge.setOPUS2Enabled(true);
        bridge.setOPUSStereo2Enabled(false);
        bridge.setAppEnv("prod");
        bridge.SetPostponeCreationOfAudioSessionToFG(true);
        bridge.SetMuteThisDevice(false);
        bridge.setDNSResolveEnabled(false);
        bridge.setSendSolvidorLegacyCustomHeadersEnabled(true);
        bridge.setStunServer("");
        bridge.setDesiredRegExpiration(600);
        bridge.SetIsReceivingRemoteHoldMusic(true);
        bridge.setApplicationId("MOBILE-EXTENSION", "com.solvidor.MobileExtension");
        bridge.SetTreatAudioInterruptAsGsm(true);
        bridge.SetQualityDeveloperMode(false);

        bridge.setNACKConfig(VoXIPBridge.NackNegotiationConfig.NackAlwaysOnWithSDP);
        bridge.setREMBConfig(VoXIPBridge.RembNegotiationConfig.RembAlwaysOnWithSDP);
        setSrtpEnabled(false);
        bridge.EnableOSCallService(false);

        bridge.InitVoxip(voXIPStartInfo);
        bridge.getVoxipAudioPlaying();

        startedAt = new Date();
    }

    /**
     * Tells the bridge to destroy the engine. The singleton, its receiver and the local flags
     * remain.
     */
    public void stopService() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:stopService()");
        bridge.DestroyVoxip();
    }

    /**
     * Only the call id reaches SetMute; no mute value is passed.
     */
    public void toggleMute(String callId) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:toggleMute() [callId = " + callId + "]");
        bridge.SetMute(callId);
    }

    /**
     * Forwards only the call id and isOnHold; holdLocalCalls does not reach the bridge.
     */
    public void updateHoldStatus(boolean isOnHold, String callId, boolean holdLocalCalls) {
        Logger.get().info(ILogger.eTag.VoXIP, "VoXIPAPIProxy:updateHoldStatus() - isOnHold = " + isOnHold + " callId = " + callId);
        bridge.Hold(callId, isOnHold);
    }

    public void getCurrentState() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:GetCurrentState()");
        bridge.GetCurrentState();
    }

    public void handle3GConnectivityCall() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:Handle3GConnectivityCall()");
        bridge.Handle3GConnectivityCall();
    }

    public void acquireIncallLocks(boolean isOutgoing) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:acquireIncallLocksAndListeners()");
        bridge.acquireIncallLocksAndListeners(isOutgoing);
    }

    /**
     * The engine receives an empty extra payload.
     */
    public void answer(String callId) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:Answer() [callId = " + callId + "]");
        String extraPlayload = "";
        bridge.Answer(callId, extraPlayload);
    }

    public boolean checkVoxipLibrary() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:checkVoxipLibrary()");
        return bridge.CheckVoxipLibrary();
    }

    public void crashVoxip() {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:crashVoxip()");
        bridge.CrashTest();
    }

    /**
     * Protected so a subclass can supply another bridge. It is called from the constructor, before
     * any other method can run.
     */
    protected void createBridge() {
        bridge = new VoXIPBridge(context, false);
    }

    /**
     * MediaManager treats a null result as the service not having started yet.
     */
    public VoXIPAudioPlayingInterface getAudioPlayingInterface() {
        return bridge.getVoxipAudioPlaying();
    }

    public VoXIPBridge getBridge() {
        return bridge;
    }

    public VoXIPConnectivityInterface getConnectivityInterface() {
        return bridge.getVoxipConnectivityInterface();
    }

    public VoXIPDeviceInterface getDeviceInterface() {
        return bridge.getVoxipDeviceInterface();
    }

    /**
     * Hangs up with an empty reason string.
     */
    public void hangup(String callId) {
        Logger.get().info(ILogger.eTag.VoXIP, "VoXIPAPIProxy:hangup() [callId = " + callId + "]");
        String reason = "";
        bridge.Hangup(callId, reason);
    }

    /**
     * False until onVoxipInitializationChanged is called; after that it reflects the last value
     * passed there.
     */
    public boolean isVoxipInitialized() {
        return voxipInitialized;
    }

    public void makeCall(String callId, String phoneNumber) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:makeCall() [callID = " + callId + ", number = " + phoneNumber + "]");
        bridge.MakeCall(callId, phoneNumber);
    }

    /**
     * Only one call is active at a time, so it is always the one in front: nothing to tell the
     * engine.
     */
    public void moveCallToUIFront2(String callId, boolean toFront) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:moveCallToUIFront() [callId = " + callId + ", isInFront = " + toFront + "]");
    }

    /**
     * Delegates to moveCallToUIFront2, which only logs.
     */
    public void moveCallToUIFront(String callId, boolean toFront) {
        moveCallToUIFront2(callId, toFront);
    }

    /**
     * Delegates to newCallFromPush2, which passes the id and token to the bridge.
     */
    public void newCallFromPush(String callId, String pushToken) {
        newCallFromPush2(callId, pushToken);
    }

    /**
     * Delegates to reject2.
     */
    public void reject(String strIncomingCallId) {
        reject2(strIncomingCallId);
    }

    public void newCallFromPush2(String callId, String pushToken) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:newCallFromPush() [pushToken=" + pushToken + "]");
        bridge.NewCallFromPush(callId, pushToken);
    }

    /**
     * Stores the flag that isVoxipInitialized returns.
     */
    public void onVoxipInitializationChanged(boolean isVoxipInitizlied) {
        Logger.get().debug("VoXIPAPIProxy:onVoxipInitializationChanged() isVoxipInitizlied: " + isVoxipInitizlied);
        voxipInitialized = isVoxipInitizlied;
    }

    /**
     * Declared after the methods that use them; all four start out false.
     */
    private boolean inForeground = false;
    private boolean started;
    private boolean srtpEnabled;
    private boolean voxipInitialized = false;

    public void setStarted(boolean value) {
        this.started = value;
    }

    /**
     * Only logs the registration request with the password masked; the bridge is not contacted.
     */
    public void logRegistration(String domain, String port, String username, String password) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:register() [server = " + domain + ", port = " + port + ", username = " + username + ", password = ***]");
    }

    /**
     * The password is masked in the log, but the real credentials are passed to Register.
     */
    public void register(String domain, String port, String username, String password) {
        Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPAPIProxy:register() [server = " + domain + ", port = " + port + ", username = " + username + ", password = ***]");
        bridge.Register(domain, port, username, password);
    }

    public void reject2(String strIncomingCallId) {
        Logger.get().info(ILogger.eTag.VoXIP, "VoXIPAPIProxy:reject() [callId = " + strIncomingCallId + "]");
        // Rejects with an empty second argument and the user-rejected reason.
        bridge.Reject(strIncomingCallId, "", eRejectReason.app_reason_call_rejected_by_user);
    }

    /**
     * Unchecked, so callers of getInstance need not declare it.
     */
    public static class NotInitializedException extends RuntimeException {
        public NotInitializedException() {
            super("calling VoXIPAPIProxy before initialized");
        }
    }
}
