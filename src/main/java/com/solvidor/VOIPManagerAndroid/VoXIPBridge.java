/*
 * Connects the app to a native VoIP library and turns its events into in-process broadcasts. The
 * constructor loads the library, checks its build number and creates the device layer. InitVoxip
 * then creates the media, device and connectivity managers and pushes every setting held in
 * VoXIPDefaultsInternal's static fields into native code. Call-control methods forward to static
 * native methods. Native code reports back through the inner JNIVoXIPCallBack, whose SendMessage
 * reacts to a few event codes and then hands every event to broadcastEvent. Most setters only
 * store a value in VoXIPDefaultsInternal, so they must be called before InitVoxip (or before
 * registration, for codec priorities) to take effect. The expected order is construct, configure,
 * InitVoxip, Register, make and control calls, and finally DestroyVoxip.
 */
package com.solvidor.VOIPManagerAndroid;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.VxJDeviceLayer.VxJConnectivity;
import com.solvidor.VxJDeviceLayer.VxJDeviceLayer;
import com.solvidor.VxJDeviceLayer.VxJObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DefaultLocale lint suppression covers the locale-less toLowerCase calls that initInternal
 * uses to normalise the device strings.
 */
@SuppressLint("DefaultLocale")
public class VoXIPBridge implements VoXIPInterfaces {
    /**
     * setNACKConfig stores only the ordinal, so declaration order defines the stored value:
     * NackDisabled is 0, NackAlwaysOn 1, NackAlwaysOnWithSDP 2 and NackNegotiated 3. Reordering or
     * inserting constants changes what is stored.
     */
    public enum NackNegotiationConfig {
        NackDisabled,
        NackAlwaysOn,
        NackAlwaysOnWithSDP,
        NackNegotiated
    }

    /**
     * As with the NACK enum, setREMBConfig stores the ordinal, so RembDisabled is 0 through
     * RembNegotiated at 3 and the order must be kept.
     */
    public enum RembNegotiationConfig {
        RembDisabled,
        RembAlwaysOn,
        RembAlwaysOnWithSDP,
        RembNegotiated
    }

    /**
     * Null means "not set"; resolveAppNames fills appName and packageName from the package manager
     * only when they are still null, so values from setApplicationId win if set before InitVoxip.
     */
    private String appName = null;
    private String packageName = null;
    /**
     * Wraps the application context; it registers and unregisters headsetReceiver and is the
     * context for the LocalBroadcastManager in broadcastEvent.
     */
    private ContextWrapper contextWrapper;
    private Context appContext;
    private JNIVoXIPCallBack jniCallBack;
    private WifiManager.WifiLock wifiLock;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private VxJDeviceLayer deviceLayer;
    private VxJObserver observer;
    private VxJConnectivity connectivity;
    /**
     * True only when the library loaded and its reported build matched "1002"; manager creation in
     * initBridge and InitVoxip depends on it.
     */
    private boolean voxipLibLoaded = false;
    /**
     * Guards StartVoXIPNative so native start runs once; UninitVoxip clears it so a later
     * InitVoxip starts native again.
     */
    private boolean voxipInitialized = false;
    private VoXIPMediaManager mediaManager;
    private VoXIPDeviceManager deviceManager;
    private VoXIPConnectivityManager connectivityManager;
    /**
     * "Unregistered" is a sentinel that ReRegister checks; Register overwrites all four fields
     * before registering so ReRegister can repeat the last attempt.
     */
    private String lastServer = "Unregistered";
    private String lastPort = "";
    private String lastUsername = "";
    private String lastPassword = "";

    /**
     * Reads versionName of this app's own package; on NameNotFoundException the default "0.0" is
     * returned. initBridge stores the result as VoXIPDefaultsInternal.appVersion, which
     * initInternal later sends to native.
     */
    private String getVersionName() {
        String appVerName = "0.0";
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVerName = pi.versionName;
            VoXIPLogger.LogDebug("Main UI - Version Name "+appVerName);
        } catch (PackageManager.NameNotFoundException e) {
            VoXIPLogger.LogError("Main UI - Failed to get Version Name, setting to default 0.0",e);
        }
        return appVerName;
    }

    /**
     * Stops local playback first, then unregisters and waits up to one second before destroying
     * native, so the unregister has time to go out. wait(1000) needs the monitor of this, hence
     * the synchronized block; an interrupt just ends the wait early and DestroyNative still runs.
     * DestroyVoxip calls this before nulling mediaManager, which is why the media manager is still
     * reachable here.
     */
    private void teardownNative(){
        VoXIPLogger.LogScopeEnter();
        if (mediaManager != null) {
            mediaManager.stopPlaying();
        }

        VoXIPLogger.LogDebug("destroying native");
        UnRegisterNative();
        try {
            synchronized (this) {
                this.wait(1000);
            }
        } catch (InterruptedException e1) {
        }
        DestroyNative();
    }

    /**
     * Runs on every InitVoxip. It resolves names, starts copying assets on a background thread,
     * holds a wifi lock, starts native once, and then resends every setting from
     * VoXIPDefaultsInternal. Because the settings are read here, changing them and calling
     * InitVoxip again pushes the new values. It ends with initVOIPServicesNative, which receives
     * the device and app description.
     */
    private void initInternal(){
        VoXIPLogger.LogScopeEnter("isVoxipInit="+Boolean.toString(voxipInitialized));
        String deviceName = Build.DEVICE.toLowerCase();
        String deviceModel = Build.MODEL;
        String deviceBrand = Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // Must run before appName.replace below, because appName is null until resolved or set
        // through setApplicationId.
        resolveAppNames();
        // The copy runs on its own thread with no join, so native initialisation below proceeds
        // without waiting for the file copies.
        new Thread() {public void run() {copyDtmfAssets();copyVapiAssets(); }}.start();

        String platform = "Android";
        String platformVersion = Build.VERSION.RELEASE;
        //init wifi lock
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // The lock is created once and reused; the isHeld check means repeated InitVoxip calls
        // acquire it only once. Since wifi locks are reference-counted by default, this keeps the
        // single release in DestroyVoxip enough to free it.
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "tmp_VoXIP-WifiLock");
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        VoXIPLogger.LogDebug("InnerInitVOIP app name = " + appName + ", package name = " + packageName);
        // StartVoXIPNative receives the context and device layer only on the first init, or after
        // UninitVoxip, while the callback below is re-registered every time.
        if(!voxipInitialized) {
            StartVoXIPNative(appContext, deviceLayer);
            voxipInitialized=true;
        }
        SetCallbackNative(jniCallBack);
        VoXIPLogger.LogDebug("SetTCPEnabledNative with "+ VoXIPDefaultsInternal.isTCPEnabled +
                " SetICEEnabledNative with "+ VoXIPDefaultsInternal.isICEEnabled +
                " SetStunServerNative with "+ VoXIPDefaultsInternal.stunServer +
                " SetREDEnabledNative with "+ VoXIPDefaultsInternal.isREDEnabled +
                " SetCallHandoffNative with "+ VoXIPDefaultsInternal.isCallHandoffEnabled +
                " SetNoAudioTimeoutNative with "+ VoXIPDefaultsInternal.noAudioTimeout);
        // Audio-processing defaults go to native before the initial parameters and codec flags.
        SetAudioProcessingConfigDefault();
        // Argument order must match the native SetInitialParams declaration exactly, since JNI
        // binds by position and type.
        SetInitialParams(VoXIPDefaultsInternal.isTCPEnabled,
                VoXIPDefaultsInternal.isTLSEnabled,
                VoXIPDefaultsInternal.isICEEnabled,
                VoXIPDefaultsInternal.isREDEnabled,
                VoXIPDefaultsInternal.stunServer,
                VoXIPDefaultsInternal.isCallHandoffEnabled,
                VoXIPDefaultsInternal.noAudioTimeout,
                VoXIPDefaultsInternal.isDnsResolveEnabled,
                VoXIPDefaultsInternal.QualityServerSocketType,
                VoXIPDefaultsInternal.QualityServer,
                VoXIPDefaultsInternal.QualityPort,
                VoXIPDefaultsInternal.QualityServerSendData);
        SetSdkVersionNative(Build.VERSION.SDK_INT);
        SetTreatAudioInterruptAsGsmNative(VoXIPDefaultsInternal.treatAudioInterruptAsGsm);
        SetIsReceivingRemoteHoldMusicNative(VoXIPDefaultsInternal.receivingHoldMusicFromRemote);
        SetMaxActiveCallsNative(VoXIPDefaultsInternal.maxActiveCalls);
        SetISACEnabledNative(VoXIPDefaultsInternal.ISACEnabled);
        SetILBCEnabledNative(VoXIPDefaultsInternal.iLBCEnabled);
        SetOPUSEnabledNative(VoXIPDefaultsInternal.OPUSEnabled);
        SetOPUSStereoEnabledNative(VoXIPDefaultsInternal.OPUSStereoEnabled);
        SetPCMUEnabledNative(VoXIPDefaultsInternal.PCMUEnabled);
        SetSRTPEnabledNative(VoXIPDefaultsInternal.SRTPEnabled);
        SetCrashTelemetrics(VoXIPDefaultsInternal.isCrashTelemetries);
        SetTempFolderNative(appContext.getFilesDir().toString());
        SetDesiredRegExpirationNative(VoXIPDefaultsInternal.desiredRegExpiration);
        // The ANDROID_ID value is passed unchanged as the applicationUID argument of
        // initVOIPServicesNative.
        String androidId= Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Hyphens and commas become underscores in the descriptive strings, and spaces too for the
        // brand only. For example, brand "my-brand, x" arrives lowercased and leaves as
        // "my_brand__x". Arguments bind by position: brand fills deviceManufacturer and
        // manufacturer fills deviceType. appVersion, appEnv, androidId and the carrier name pass
        // through untouched.
        initVOIPServicesNative(
                deviceBrand.replace('-', '_').replace(',', '_').replace(' ', '_'),
                deviceModel.replace('-', '_').replace(',', '_'),
                deviceName.replace('-', '_').replace(',', '_'),
                manufacturer.replace('-', '_').replace(',', '_'),
                platform.replace('-', '_').replace(',', '_'),
                platformVersion.replace('-', '_').replace(',', '_'),
                appName.replace('-', '_').replace(',', '_'),
                VoXIPDefaultsInternal.appVersion,
                VoXIPDefaultsInternal.appEnv,
                androidId,
                connectivity.getCarrierName());
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Creates dataDir/dtmf_wav if it is not already a directory. mkdir creates only the last
     * level, which is enough because the app data directory already exists. It returns false only
     * when creation fails, and copyDtmfAssets then skips copying.
     */
    private boolean ensureDtmfFolder(){
        VoXIPLogger.LogScopeEnter();
        String dtmfPath =  appContext.getApplicationInfo().dataDir + "/" + "dtmf_wav";
        File dtmf = new File(dtmfPath);
        boolean isDtmf = dtmf.isDirectory();
        if (!isDtmf)
        {
            boolean result = dtmf.mkdir();
            if(!result){
                VoXIPLogger.LogError("error make dir");
                return false;
            }
        }
        VoXIPLogger.LogScopeExit();
        return true;
    }

    /**
     * Same as ensureDtmfFolder, for dataDir/vapi; copyVapiAssets stops when it returns false.
     */
    private boolean ensureVapiFolder(){
        VoXIPLogger.LogScopeEnter();
        String vapiPath =  appContext.getApplicationInfo().dataDir + "/" + "vapi";
        File vapi = new File(vapiPath);
        boolean isExist = vapi.isDirectory();
        if (!isExist)
        {
            boolean result = vapi.mkdir();
            if(!result){
                VoXIPLogger.LogError("error make dir");
                return false;
            }
        }
        VoXIPLogger.LogScopeExit();
        return true;
    }
    /**
     * Parameter order matters to JNI; initInternal passes brand, model, device, manufacturer,
     * platform, platform version, app name, app version, env, device id and carrier in this order.
     */
    static native void initVOIPServicesNative(
            String deviceManufacturer, String deviceModel,
            String deviceName, String deviceType, String platform, String platformVersion, String applicationName,
            String applicationVersion, String applicationEnv, String applicationUID, String carrierName);

    /**
     * Copies every asset under "dtmf_wav" into the app data directory, skipping files that already
     * exist so repeated inits don't rewrite them. An IOException on one file is logged and the
     * loop moves on to the next.
     */
    private void copyDtmfAssets() {
        VoXIPLogger.LogScopeEnter();
        if(!ensureDtmfFolder()){
            VoXIPLogger.LogError("checkDTMFLocalFolder error");
            return;
        }

        AssetManager assetManager = appContext.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("dtmf_wav");
        } catch (IOException e) {
            VoXIPLogger.LogError("Failed to get asset file list.", e);
        }

        // This destination is the same path SendDTMF builds when it passes a digit file to native,
        // so file names here must stay digit_<n>.wav.
        String to = appContext.getApplicationInfo().dataDir + "/dtmf_wav/";
        for (String filename : files) {
            try {
                InputStream in = assetManager.open("dtmf_wav/"+filename);
                File outFile = new File(to, filename);
                if(!outFile.exists()){
                    OutputStream out = new FileOutputStream(outFile);
                    copyStream(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch(IOException e) {
                VoXIPLogger.LogError("Failed to copy asset file: " + filename, e);
            }
        }
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. For
     * example, 2500 bytes go out as 1024, 1024 and 452. Neither stream is closed here; the callers
     * close them.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        VoXIPLogger.LogScopeEnter();
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Mirrors copyDtmfAssets for the "vapi" asset folder, copying into dataDir/vapi and skipping
     * files that already exist.
     */
    private void copyVapiAssets() {
        VoXIPLogger.LogScopeEnter();
        if(!ensureVapiFolder()){
            VoXIPLogger.LogError("checkVapiLocalFolder error");
            return;
        }

        AssetManager assetManager = appContext.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("vapi");
        } catch (IOException e) {
            VoXIPLogger.LogError("Failed to get asset file list.", e);
        }

        String to = appContext.getApplicationInfo().dataDir + "/vapi/";
        for (String filename : files) {
            try {
                InputStream in = assetManager.open("vapi/"+filename);
                File outFile = new File(to, filename);
                if(!outFile.exists()) {
                    OutputStream out = new FileOutputStream(outFile);
                    copyStream(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch(IOException e) {
                VoXIPLogger.LogError("Failed to copy asset file: " + filename, e);
            }
        }
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Registered with the headset-plug filter only when deviceManager is created (initBridge or
     * InitVoxip) and unregistered in DestroyVoxip. The "state" extra defaults to 0 when absent. It
     * is stored in VoXIPDefaultsInternal.HeadsetState and sent through SetHeadsetState, so it
     * reaches listeners as a DeviceState_HeadsetChange broadcast.
     */
    private BroadcastReceiver     headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                String name = intent.getStringExtra("name");
                int hasMic = intent.getIntExtra("microphone", 0);
                final String trace = "state:" + state + " name:" + name + " HasMic:" + hasMic + " At time:" + SystemClock.uptimeMillis();
                VoXIPDefaultsInternal.Logi("Headset connected: ", trace);
                VoXIPDefaultsInternal.HeadsetState = state;
                SetHeadsetState(ctx, state);
            }
        }
    };

    // Reports the audio route and, unless justAudio, bluetooth, proximity and the native call state
    private void reportCurrentState(boolean justAudio) {
        // With no media manager (before InitVoxip, after DestroyVoxip, or in managed
        // connection-service mode) nothing is reported at all, not even the native call state.
        if (mediaManager != null) {
            //Audio Routing
            int audioRoute = mediaManager.getAudioRoute();
            // Route codes match RouteAudioThru*: 0 earpiece, 1 speaker, 2 bluetooth. The -1 set
            // after a bluetooth drop falls to the unknown branch and is only logged.
            if (audioRoute == 1) {
                jniCallBack.SendMessage(eVoipState.CallState_SpeakerOn.getCode());
            } else if (audioRoute == 2) {
                jniCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
            } else if (audioRoute == 0) {
                jniCallBack.SendMessage(eVoipState.CallState_EarpieceOn.getCode());
            } else {
                VoXIPLogger.LogDebug("VoXIP_CURRENTSTATE: Unknown Audio Route at this stage");
            }

            if (!justAudio) {
                //Bluetooth
                if (mediaManager.isBluetoothRouteAvailable()) {
                    jniCallBack.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "State");
                } else {
                    jniCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "State");
                }

                //Proximity
                if (VoXIPDefaultsInternal.isScreenLock) {
                    jniCallBack.SendMessage(eVoipState.Proximity_On.getCode());
                } else {
                    jniCallBack.SendMessage(eVoipState.Proximity_Off.getCode());
                }
                //Ask native for call state
                GetCurrentStateNative();
            }
        }
    }

    /**
     * When true, InitVoxip creates neither the media manager nor the telephony manager, so routing
     * methods do nothing and CanUseBluetooth returns false. The flag is also passed to
     * VxJConnectivity.
     */
    private boolean isAndroidManagedConnectionService = false;

    /**
     * The flag is set before initBridge because initBridge passes it to VxJConnectivity. The
     * logger context is cleared afterwards so later log lines don't carry a stale context.
     */
    public VoXIPBridge(Context theContext, boolean isAndroidManagedConnectionService) {
        VoXIPLogger.LogScopeEnter("android.os.Build.VERSION.SDK_INT is " + Build.VERSION.SDK_INT + " isAndroidManagedConnectionService=" + isAndroidManagedConnectionService);
        setAndroidManagedConnectionService(isAndroidManagedConnectionService);
        initBridge(theContext);
        VoXIPLogger.LogScopeExit();
        VoXIPLogger.SetContext(null);
    }

    /**
     * Runs only on architectures that DeviceSpecific accepts. The callback, context wrapper and
     * timer are created before loadLibrary, so they exist even if loading fails. Managers are
     * created only on a build match, but the callback registration and device layer below run
     * after any successful load. An UnsatisfiedLinkError leaves deviceLayer null, which makes
     * InitVoxip return false.
     */
    protected void initBridge(Context theContext) {
        VoXIPLogger.LogScopeEnter("initBridge");
        if (DeviceSpecific.ArchitectureValidForWebrtc()) {
            VoXIPLogger.LogInfo("Loading VoXIP library");
            try {
                appContext = theContext.getApplicationContext();
                jniCallBack = new JNIVoXIPCallBack(appContext);
                contextWrapper = new ContextWrapper(appContext);
                TimerWrapper.create(appContext);
                System.loadLibrary("VoXIP");
                String bnVer = "";
                String voxipVer = GetVoxipVersionNative();
                // Takes the text between the first '(' and the first ')'. For example, "5.1(1002)"
                // gives start 4, end 8 and "1002". Without a '(' the start is 0 and the check
                // fails, so bnVer stays "" and the build is treated as mismatched.
                int voxipVersionStart = voxipVer.indexOf('(') + 1;
                int voxipVersionEnd = voxipVer.indexOf(')');
                if (voxipVersionStart > 0 && voxipVersionEnd > 1 && voxipVersionEnd > voxipVersionStart)
                    bnVer = voxipVer.substring(voxipVersionStart, voxipVersionEnd);
                VoXIPLogger.LogDebug("JavaBuild=1002, NativeBuild=" + bnVer + ", voxipVersion=" + voxipVer);
                // Only an exact "1002" match counts as loaded; any other native build still gets a
                // device layer, but no managers are created here.
                voxipLibLoaded = ("1002".equals(bnVer));

                if (voxipLibLoaded) {
                    if (connectivityManager == null) {
                        connectivityManager = new VoXIPConnectivityManager(appContext);
                    }
                    if (deviceManager == null) {
                        deviceManager = new VoXIPDeviceManager(appContext, jniCallBack);
                        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        contextWrapper.registerReceiver(headsetReceiver, headsetFilter);
                    }
                }
                // The callback is registered even on a build mismatch, so native events still
                // reach SendMessage and broadcastEvent.
                SetCallbackNative(jniCallBack);
                observer = new VxJObserver();
                connectivity = new VxJConnectivity(appContext, this.isAndroidManagedConnectionService());
                deviceLayer = new VxJDeviceLayer(appContext, observer, connectivity, this);
                // Stored statically for initInternal to send; screen lock resets to false, which
                // reportCurrentState reports as Proximity_Off.
                VoXIPDefaultsInternal.appVersion = getVersionName();
                VoXIPDefaultsInternal.isScreenLock = false;
            } catch (UnsatisfiedLinkError e) {
                voxipLibLoaded = false;
                VoXIPLogger.LogCritical("Loading VoXIP library Failed: " + e.getMessage());
            }
        } else {
            VoXIPLogger.LogError("ERROR!!! Unsupported Architecture!!");
        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void setInitialCallAudioRoute(String from, boolean isInCall, int requestedRoute) {
        VoXIPDefaultsInternal.Logi("setInitialCallAudioRoute", "- begin from - " + from);
        if (mediaManager == null) {
            VoXIPLogger.LogDebug("setInitialCallAudioRoute - Media Manager not created yet. returning...");
            return;
        }
        //user selected specific audio route
        if (requestedRoute != -1) {
            VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "User took control, routing [" + requestedRoute + "]", false);
            mediaManager.setAudioRoute(requestedRoute);
        } else {
            if (isInCall) {
                //get call state
                boolean isInGsmCall = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
                VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "In a call, doing audio routing. isInGsmCall=" + isInGsmCall, false);
                logAudioStateEvent("setInitialCallAudioRoute1-" + from);

                //det audio route
                if (mediaManager.isWiredHeadsetOn()) {
                    VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "audio routed through HEADPHONE", false);
                    mediaManager.setAudioRoute(0);
                } else if (mediaManager.isBluetoothRouteAvailable() && !isInGsmCall) {
                    VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "isBluetoothRouteAvailable", false);
                    mediaManager.setAudioRoute(2);
                } else {
                    VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "audio routed through EARPIECE", false);
                    mediaManager.setAudioRoute(0);
                }

                logAudioStateEvent("setInitialCallAudioRoute21-" + from);
            } else {
                VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "Not in a call, no audio routing needed", false);
            }
        }
        VoXIPDefaultsInternal.Logi("setInitialCallAudioRoute", "- end from - " + from);
    }

    /**
     * Dereferences mediaManager without a check; its only callers run after
     * setInitialCallAudioRoute's null check.
     */
    private void logAudioStateEvent(String msg) {
        mediaManager.logAudioState(msg);
    }

    /***events to native******************************************************************************/
    public void UnRegister() {
        VoXIPLogger.LogScopeEnter();
        UnRegisterNative();
        VoXIPLogger.LogScopeExit();
    }

    public void EnableOSCallService(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        EnableOSCallServiceNative(enabled);
        VoXIPLogger.LogScopeExit();
    }

    public void EnableUseDeadRtpLogic(boolean enable) {
        VoXIPLogger.LogScopeEnter("enable:"+enable);
        EnableDeadRtpLogicNative(enable);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * The secret and token are logged as "***", while the key and region are logged as given.
     */
    public void SetAwsKeys(String awsKey, String awsSecret, String awsToken, String awsRegion) {
        VoXIPLogger.LogScopeEnter("awsKey", awsKey, "awsSecret", "***", "awsToken", "***", "awsRegion", awsRegion);
        SetAwsKeysNative(awsKey, awsSecret, awsToken, awsRegion);
        VoXIPLogger.LogScopeExit();
    }

    public void SetApigwInfo(String baseUrl, String token) {
        VoXIPLogger.LogScopeEnter();
        SetApigwInfoNative(baseUrl, token);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Passes false; the critical-failure path in SendMessage calls the same native method with
     * true.
     */
    public void CrashTest() {
        CrashTestNative(false);
    }

    public JNIVoXIPCallBack GetJNIVoXIPCallBack() {
        return jniCallBack;
    }

    /**
     * An inner (non-static) class, so it can reach the bridge's mediaManager, broadcastEvent and
     * UninitVoxip. It is handed to native through SetCallbackNative. Its own appContext field
     * shadows the bridge's, and it is the field the constructor assigns.
     */
    public class JNIVoXIPCallBack {

        JNIVoXIPCallBack(Context theContext) {
            appContext = theContext.getApplicationContext();
        }

        /**
         * The four timer methods forward directly to TimerWrapper and return its result.
         */
        public int timerSchedule(long delay, int timerId) {
            return TimerWrapper.schedule(delay, timerId);
        }

        public int timerCancel(long timerId) {
            return TimerWrapper.cancel(timerId);
        }

        public int stopTimerThreads() {
            return TimerWrapper.stopTimerThreads();
        }

        public int destroyHeap(long heapId) {
            return TimerWrapper.destroyHeap(heapId);
        }

        /**
         * All three SendMessage overloads lock on this object. Java monitors are reentrant, so the
         * byte[] and int overloads can call the String overload while holding it, and events are
         * processed one at a time.
         */
        private final Object lock = new Object();
        private Context appContext = null;

        /**
         * Decodes the payload as UTF-8. If decoding throws (a null array included), the message is
         * logged and dropped, with no broadcast.
         */
        public void SendMessage(final int inMsg, byte[] data) {
            synchronized (lock) {
                String dataStr;
                try {
                    dataStr = new String(data, "UTF-8");
                } catch (Exception e) {
                    VoXIPLogger.LogError("couldn't parse byte[] as string", e);
                    return;
                }
                SendMessage(inMsg, dataStr);
            }
        }

        /**
         * Sets the logger context to the event's name (null for an unknown code), reacts to a few
         * specific codes, and then broadcasts every event, including those it handled.
         */
        public void SendMessage(final int inMsg, final String data) {
            synchronized (lock) {
                try {
                    VoXIPLogger.SetContext(eVoipState.getState(inMsg).toString());
                } catch (Exception e) {
                    VoXIPLogger.SetContext(null);
                }

                // New-message payloads are logged only after VoXIPSMSUtils.censorJsonSMS; every
                // other payload is logged as received.
                if (inMsg == eVoipState.MessageState_NewMessage.getCode()) {
                    VoXIPLogger.LogScopeEnter("inMsg", Integer.toString(inMsg), "data", VoXIPSMSUtils.censorJsonSMS(data));
                } else {
                    VoXIPLogger.LogScopeEnter("inMsg", Integer.toString(inMsg), "data", data);
                }
                // The resolved address is kept for getResolvedStunServerIP; until this event
                // arrives, that getter returns whatever VoXIPDefaultsInternal held before.
                if (inMsg == eVoipState.DeviceState_StunResolved.getCode()) {
                    VoXIPLogger.LogDebug("VoXIPEventDeviceState_StunResolved with " + data);
                    VoXIPDefaultsInternal.resolvedStunIP = data;
                }

                // Codec priorities are computed from the current flags at this moment, so flag
                // changes made before this event apply. Enabled values are opus 100, ISAC 99, iLBC
                // 98 and PCMU 1; PCMA and disabled codecs get 0. For example, with opus off and
                // PCMU on, opus goes to 0 and PCMU to 1.
                if (inMsg == eVoipState.RegState_ReadyToRegister.getCode()) {
                    SetCodecPriorityNative("PCMA", 0);
                    SetCodecPriorityNative("ISAC", VoXIPDefaultsInternal.ISACEnabled ? 99 : 0);
                    SetCodecPriorityNative("iLBC", VoXIPDefaultsInternal.iLBCEnabled ? 98 : 0);
                    SetCodecPriorityNative("PCMU", VoXIPDefaultsInternal.PCMUEnabled ? 1 : 0);
                    SetCodecPriorityNative("opus", VoXIPDefaultsInternal.OPUSEnabled ? 100 : 0);
                }

                // Any incoming alert clears callFromPush, so a later Register no longer hands the
                // stored push call to native.
                if (inMsg == eVoipState.CallState_AlertIncoming.getCode() ||
                        inMsg == eVoipState.CallState_AlertIncomingOffnet.getCode()){
                    VoXIPDefaultsInternal.callFromPush = false;
                }

                // Only a bluetooth route is cleared; the route becomes -1, which
                // reportCurrentState logs as unknown rather than reporting a device.
                if (inMsg == eVoipState.CallState_BluetoothOff.getCode() && mediaManager != null) {
                    if (mediaManager.getAudioRoute() == 2) {
                        VoXIPLogger.LogInfo("bluetooth disconnected, set audio route to unknown");
                        mediaManager.setAudioRoute(-1);
                    }
                }

                // Dumps the stack of every live thread at warn level. When the payload is exactly
                // "VoXIP stopped reading from queue", it also calls the crash method with its
                // assert flag set.
                if (inMsg == eVoipState.DeviceState_CriticalFailure.getCode()) {
                    Map<Thread, StackTraceElement[]> liveThreads = Thread.getAllStackTraces();
                    VoXIPLogger.LogWarn("Threads Stack Traces:");
                    for (Map.Entry<Thread, StackTraceElement[]> entry : liveThreads.entrySet()) {
                        VoXIPLogger.LogWarn("--Thread:" + entry.getKey().getId() + ":" + entry.getKey().getName());
                        StackTraceElement[] stackTrace = entry.getValue();

                        for (StackTraceElement ste : stackTrace) {
                            VoXIPLogger.LogWarn("-----:" + ste.toString());
                        }
                    }

                    if (data.equals("VoXIP stopped reading from queue")) {
                        CrashTestNative(true);
                    }
                }

                // UninitVoxip is posted to the main looper instead of being called here, so it
                // runs later on the main thread, outside this native callback and its lock.
                if (inMsg == eVoipState.VoXIPState_NotInitialized.getCode()) {
                    VoXIPLogger.LogDebug("voxip not init");
                    Handler mainHandler = new Handler(appContext.getMainLooper());
                    mainHandler.post(new Runnable() {@Override public void run() {UninitVoxip();}});
                }

                broadcastEvent(inMsg, data);
                VoXIPLogger.LogScopeExit();
            }
        }

        /**
         * Events without a payload are sent on with the literal string "no data" as their data.
         */
        public void SendMessage(final int inMsg) {
            synchronized (lock) {
                VoXIPLogger.LogScopeEnter("inMsg", Integer.toString(inMsg));
                SendMessage(inMsg,"no data");
                VoXIPLogger.LogScopeExit();
            }
        }
    }

    /**
     * Before the device manager exists (not initialised, or library build mismatch) no native call
     * is made. A CallState_Inactive event with JSON {"CID": call_id} is sent instead, so the
     * caller still gets an end event for the id it holds.
     */
    private void makeCallInternal(String call_id, String number) {
        if (deviceManager == null) {
            VoXIPLogger.LogDebug(" not init yet");
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("CID", call_id);
                jniCallBack.SendMessage(eVoipState.CallState_Inactive.getCode(), retObj.toString());
            } catch (JSONException e) {
                VoXIPLogger.LogError("failed to set call-id for inactive event");
            }
        } else {
            MakeCallNative(call_id, number);
        }
    }

    /**
     * Returns call_id in every path. An empty number is logged and returned without any event,
     * unlike the uninitialised case in makeCallInternal.
     */
    public String MakeCall(String call_id, String number) {
        VoXIPLogger.LogScopeEnter("number", number);

        if ("".compareTo(number) == 0) {
            VoXIPLogger.LogError("error! empty number");
            VoXIPLogger.LogScopeExit();
            return call_id;
        }

        makeCallInternal(call_id, number);
        VoXIPLogger.LogScopeExit();
        return call_id;
    }

    /**
     * Generates a fresh id through VoXIPJavaHelper, so the caller can match later events to this
     * call.
     */
    public String MakeCall(String number) {
        String call_id = VoXIPJavaHelper.getUUID();
        MakeCall(call_id, number);
        return call_id;
    }

    /**
     * With shouldPlayTone, DTMF "D" is sent (not locally, with no audio file) instead of
     * HangupNative; the two are exclusive, and SIPCallId is not used on the tone path.
     */
    public void Hangup(String callIdInternal, String SIPCallId, boolean shouldPlayTone){
        VoXIPLogger.LogScopeEnter("Hangup", callIdInternal, SIPCallId);
        if(shouldPlayTone){
            SendDTMFNative("D", false, "",  callIdInternal);
        }else{
            HangupNative(callIdInternal, SIPCallId);
        }

        VoXIPLogger.LogScopeExit();
    }

    public void Hangup (String callIdInternal, String SIPCallId) {
        Hangup(callIdInternal, SIPCallId, false);
    }

    public void Answer(String callIdInternal, String SIPCallId) {
        VoXIPLogger.LogScopeEnter("Answer", callIdInternal, SIPCallId);
        AnswerNative(callIdInternal, SIPCallId);
        VoXIPLogger.LogScopeExit();
    }

    public void AnswerAndHold(String callIdInternal, String SIPCallId) {
        VoXIPLogger.LogScopeEnter("AnswerAndHold", callIdInternal, SIPCallId);
        AnswerAndHoldNative(callIdInternal, SIPCallId);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * The reject reason reaches native as its numeric code from getCode.
     */
    public void Reject(String callIdInternal, String SIPCallId, eRejectReason reason) {
        VoXIPLogger.LogScopeEnter("Reject", callIdInternal, SIPCallId);
        RejectNative(callIdInternal, SIPCallId, reason.getCode());
        VoXIPLogger.LogScopeExit();
    }

    public void Hold(String callIdInternal, Boolean shouldHold) {
        HoldNative(callIdInternal, shouldHold);
    }

    public void TransferCall(String callIdInternal, String destinationNumber) {
        VoXIPLogger.LogScopeEnter("TransferCall", callIdInternal, destinationNumber);
        TransferCallNative(callIdInternal, destinationNumber);
        VoXIPLogger.LogScopeExit();
    }

    public void WarmTransferCall(String callIdInternal, String destinationNumber) {
        VoXIPLogger.LogScopeEnter("WarmTransferCall", callIdInternal, destinationNumber);
        WarmTransferCallNative(callIdInternal, destinationNumber);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * secondsLeft goes to the native seconds argument and timeoutInSeconds to alertSeconds; both
     * Integers are unboxed for the call.
     */
    public void SetCallTimeout(String callIdInternal, Integer secondsLeft, Integer timeoutInSeconds) {
        VoXIPLogger.LogScopeEnter("uuid", callIdInternal, "secondsLeft", secondsLeft.toString(), "alertSeconds", timeoutInSeconds.toString());
        SetCallTimoutAlertNative(callIdInternal, secondsLeft, timeoutInSeconds);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * The last* fields are not updated here, so ReRegister keeps using the values from the last
     * Register.
     */
    public void updateSipServer(String host, String port, String authUser, String authPass) {
        UpdateSipServerNative(host, port, authUser, authPass);
    }

    public void SetMergedCallEnabled(String callIdInternal,boolean state){
        VoXIPLogger.LogScopeEnter();
        SetMergedCallEnabledNative(callIdInternal, state);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Digits map to dataDir/dtmf_wav/digit_<digit>.wav, "*" to digit_10 and "#" to digit_11. For
     * example, "#" gives ".../dtmf_wav/digit_11.wav". Any other string is still sent, with an
     * empty file name. The path uses the passed context and must match where copyDtmfAssets wrote
     * the files.
     */
    public void SendDTMF(Context appCtxParam, String callIdInternal, String button, boolean sendLocal) {
        VoXIPLogger.LogScopeEnter("VOIPManagerAPI.SendDTMF - begin");
        String audioFileName = "";

        switch(button){
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                audioFileName = appCtxParam.getApplicationInfo().dataDir + "/" + "dtmf_wav" + "/digit_" + button + ".wav";
                SendDTMFNative(button, sendLocal, audioFileName, callIdInternal);
                break;
            case "*":
            case "#":
                String starx = (button.equals("*")) ?  "10":"11";
                audioFileName = appCtxParam.getApplicationInfo().dataDir + "/" + "dtmf_wav" + "/digit_" + starx + ".wav";
                SendDTMFNative(button, sendLocal, audioFileName, callIdInternal);
                break;
            default:
                VoXIPLogger.LogWarn("unknown dtmf string");
                SendDTMFNative(button, sendLocal, audioFileName,  callIdInternal);
                break;
        }
        VoXIPLogger.LogScopeExit();
    }


    public boolean InitVoxip(VoXIPStartInfo startInfo ){
        VoXIPLogger.LogScopeEnter("voxipLibLoaded="+voxipLibLoaded);
        // Without the library there is no device layer, and the native calls below would fail. A
        // library whose build did not match still initializes.
        if (deviceLayer == null) {
            VoXIPLogger.LogScopeExit();
            return false;
        }
        // Managers are created here too because DestroyVoxip nulls them and unregisters the
        // receiver; a later InitVoxip with a matching build recreates both and registers
        // headsetReceiver again.
        if (voxipLibLoaded) {
            if (connectivityManager == null) {
                connectivityManager = new VoXIPConnectivityManager(appContext);
            }
            if (deviceManager == null) {
                deviceManager = new VoXIPDeviceManager(appContext, jniCallBack);
                IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                contextWrapper.registerReceiver(headsetReceiver, headsetFilter);
            }
        }

        // initBridge already creates the timer; creating it again only when
        // TimerWrapper.timerExist is false avoids a second one.
        if(!TimerWrapper.timerExist){
            TimerWrapper.create(appContext);
        }

        // The push fields from startInfo are copied only when the media manager is first created.
        // A null or empty id or token becomes "", and Register later consumes and clears them. In
        // managed connection-service mode this whole block, push data included, is skipped.
        if (mediaManager == null && !this.isAndroidManagedConnectionService()) {
            VoXIPLogger.LogDebug("VoXIPMediaManager init");

            VoXIPDefaultsInternal.callFromPush = startInfo.callFromPush;
            VoXIPDefaultsInternal.pushCallId = (startInfo.pushCallId == null || startInfo.pushCallId.isEmpty()) ? "" : startInfo.pushCallId;
            VoXIPDefaultsInternal.pushToken = (startInfo.pushToken == null || startInfo.pushToken.isEmpty()) ? "" : startInfo.pushToken;
            mediaManager = new VoXIPMediaManager(
                    appContext,
                    jniCallBack,
                    startInfo.busyResource,
                    startInfo.ringingResource,
                    startInfo.ringingCallWaitingResource,
                    startInfo.alertResource,
                    startInfo.alertCallWaitingResource,
                    startInfo.alertNewCallWaitingResource,
                    startInfo.endCallResource,
                    startInfo.holdResource,
                    startInfo.beginHoldResource,
                    startInfo.endHoldResource
                    );
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Runs on every call, even if the block above was skipped, so settings changed since the
        // last init are resent to native.
        initInternal();
        VoXIPLogger.LogScopeExit();
        // This returns true once init has run; without the library it returns false above.
        return true;
    }

    /**
     * Reports foreground and then active; InCallAppToBackground reports the reverse pair,
     * resigned-active and then background.
     */
    public void InCallAppToForeground(){
        VoXIPLogger.LogScopeEnter();
        observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_FORGROUND.value());
        observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_ACTIVE.value());
        VoXIPLogger.LogScopeExit();
    }

    public void InCallAppToBackground(){
        VoXIPLogger.LogScopeEnter();
        observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_RESIGNED_ACTIVE.value());
        observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_BACKGROUND.value());
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Null before InitVoxip, after DestroyVoxip, or always in managed connection-service mode.
     */
    @Override
    public VoXIPAudioPlayingInterface getVoxipAudioPlaying(){
        return mediaManager;
    }

    @Override
    public VoXIPDeviceInterface getVoxipDeviceInterface(){
        return deviceManager;
    }

    @Override
    public VoXIPConnectivityInterface getVoxipConnectivityInterface(){
        return connectivityManager;
    }

    @Override
    public synchronized void releaseIncallLocksAndListeners(){
        deviceManager.releaseLock();
    }

    @Override
    public void acquireIncallLocksAndListeners(boolean isVideoCall){
        deviceManager.acquireScreenWakeLock(isVideoCall);
    }

    public boolean CheckVoxipLibrary(){
        return voxipLibLoaded;
    }

    /**
     * Calls native uninit only while initialised and clears the flag, so the next InitVoxip calls
     * StartVoXIPNative again. The NotInitialized event posts this method.
     */
    public void UninitVoxip(){
        VoXIPLogger.LogScopeEnter();
        if(voxipInitialized) {
            UninitVoXIPNative();
            voxipInitialized = false;
        }
        VoXIPLogger.LogScopeExit();
    }

    /*
    * Bridge's vars setters and resetters.
    *  */
    public void SetMuteThisDevice(boolean muteLocal) {
        VoXIPLogger.LogScopeEnter("enable", Boolean.toString(muteLocal));
        SetMuteThisDeviceNative(muteLocal);
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void Handle3GConnectivityCall() {
        // The code treats connection type 1 as a cellular call. If wifi is on, it tries to turn it
        // off and sets isShouldEnableWifiAtEndOfCall to true even when disabling fails. Other
        // connection types leave the flag unchanged.
        if (VoXIPDefaultsInternal.CurrentConnectionType == 1) {
            VoXIPLogger.LogDebug("call is being made over 3G");

            //check if WIFI is ON
            if (connectivityManager != null && connectivityManager.isWifiEnabled()) {
                // than disable it mark that wifi should be enabled after call
                VoXIPLogger.LogDebug("Wifi is ON, disabling WiFi");
                if (connectivityManager.setWifiEnabled(false)) {
                    VoXIPLogger.LogDebug("Wifi disabled succesfuly");
                } else {
                    VoXIPLogger.LogWarn("could not disable wifi");
                }
                VoXIPDefaultsInternal.isShouldEnableWifiAtEndOfCall = true;
            } else {
                VoXIPLogger.LogDebug("Wifi is OFF");
                VoXIPDefaultsInternal.isShouldEnableWifiAtEndOfCall = false;
            }
        }
    }

    /**
     * Unlike most setters, this pushes to native immediately as well as storing the value that
     * initInternal resends.
     */
    public void setSRTPEnabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.SRTPEnabled = enabled;
        SetSRTPEnabledNative(enabled);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Stored only; it reaches native through SetInitialParams on the next InitVoxip.
     */
    public void setNoAudioTimeout(int theTimeout) {
        VoXIPLogger.LogScopeEnter("noAudioTimeout", Integer.toString(theTimeout));
        VoXIPDefaultsInternal.noAudioTimeout = theTimeout;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * The codec setters only store flags. initInternal sends them on the next InitVoxip, and the
     * ReadyToRegister handler turns ISAC, iLBC, PCMU and opus into priorities.
     */
    public void setISAC2Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.ISACEnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setOPUS2Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.OPUSEnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setOPUSStereo2Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.OPUSStereoEnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setPCMU2Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.PCMUEnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setAMR2Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.AMREnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setiLBC2Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.iLBCEnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * The TCP, TLS, ICE and RED flags reach native only as SetInitialParams arguments, so they
     * must be set before InitVoxip.
     */
    public void setTCP2Enabled(boolean tcpenabled) {
        VoXIPLogger.LogScopeEnter("tcpenabled", Boolean.toString(tcpenabled));
        VoXIPDefaultsInternal.isTCPEnabled = tcpenabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setTLSEnabled(boolean tlsEnabled) {
        VoXIPLogger.LogScopeEnter("tlsenabled", Boolean.toString(tlsEnabled));
        VoXIPDefaultsInternal.isTLSEnabled = tlsEnabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setVP9Enabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.vp9Enabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setICE2Enabled(boolean iceenabled) {
        VoXIPLogger.LogScopeEnter("iceenabled", Boolean.toString(iceenabled));
        VoXIPDefaultsInternal.isICEEnabled = iceenabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setRED2Enabled(boolean redenabled) {
        VoXIPLogger.LogScopeEnter("redEnabled", Boolean.toString(redenabled));
        VoXIPDefaultsInternal.isREDEnabled = redenabled;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Stored for SetInitialParams; the address the server resolves to arrives later as a
     * StunResolved event.
     */
    public void setStunServer(String server) {
        VoXIPLogger.LogScopeEnter("server", server);
        VoXIPDefaultsInternal.stunServer = server;
        VoXIPLogger.LogScopeExit();
    }

    public String getResolvedStunServerIP() {
        return VoXIPDefaultsInternal.resolvedStunIP;
    }

    /**
     * Read by initInternal into SetInitialParams.
     */
    public void setCallHandoffEnabled(boolean callHandoffenabled) {
        VoXIPLogger.LogScopeEnter("callHandoffEnabled", Boolean.toString(callHandoffenabled));
        VoXIPDefaultsInternal.isCallHandoffEnabled = callHandoffenabled;
        VoXIPLogger.LogScopeExit();
    }

    public void Kill() {
        VoXIPLogger.LogScopeEnter();
        DestroyVoxip();
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Native teardown runs first, while mediaManager still exists for stopPlaying. Then the
     * receiver is unregistered, with IllegalArgumentException tolerated when it was never
     * registered (for example on a build mismatch or a second call). Next, each manager is stopped
     * and nulled, and the wifi lock released if held. TimerWrapper is destroyed last; InitVoxip
     * checks timerExist before creating a new one.
     */
    public void DestroyVoxip(){
        VoXIPLogger.LogScopeEnter();
        teardownNative();

        if (headsetReceiver != null) {
            try {
                contextWrapper.unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException e) {
                VoXIPLogger.LogWarn("Unable to unregister receiver for mHeadsetStateReceiver. Probably not registered");
            }
        }

        if (deviceManager != null){
            deviceManager.StopVoXIPDeviceManager();
            deviceManager = null;
        }
        if (connectivityManager != null){
            connectivityManager.StopVoXIPConnectivityManager();
            connectivityManager = null;
        }
        if (mediaManager != null){
            mediaManager.StopVoXIPMediaManager();
            mediaManager = null;
        }

        telephonyManager = null;

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        TimerWrapper.destroy();
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Stores the ordinal, so the enum's declaration order defines the value.
     */
    public void setREMBConfig(RembNegotiationConfig rembConfig) {
        VoXIPLogger.LogScopeEnter("enabled", rembConfig.toString());
        VoXIPDefaultsInternal.REMBConfig = rembConfig.ordinal();
        VoXIPLogger.LogScopeExit();
    }

    public void setNACKConfig(NackNegotiationConfig nackConfig) {
        VoXIPLogger.LogScopeEnter("enabled", nackConfig.toString());
        VoXIPDefaultsInternal.NACKConfig = nackConfig.ordinal();
        VoXIPLogger.LogScopeExit();
    }

    /**
     * On a build mismatch the library may be loaded, yet this returns the placeholder text instead
     * of asking native.
     */
    public String getCurrentFrameworkVersion(){
        if(!voxipLibLoaded){
            VoXIPLogger.LogDebug("VoXIP native library was not loaded");
            return "VoXIP library not loaded";
        }
        return GetVoxipVersionNative();
    }

    public void SetLogLevel(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.isLogsEnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setCrashTelemetries(boolean enable) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enable));
        VoXIPDefaultsInternal.isCrashTelemetries = enable;
        VoXIPLogger.LogScopeExit();
    }

    public void SetUpBreakpad(String tempFolderPath) {
        VoXIPLogger.LogScopeEnter(tempFolderPath);
        SetUpBreakpadNative(tempFolderPath);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * A null name is ignored and never reaches native.
     */
    public void SetDisplayName(String displayName) {
        if (displayName == null){
            VoXIPLogger.LogDebug("displayName is NULL");
            return;
        }
        VoXIPLogger.LogScopeEnter("displayName", displayName);
        SetDisplayNameNative(displayName);
        VoXIPLogger.LogScopeExit();
    }

    public void SetAudioFileNameForRecording(String audioFileName) {
        VoXIPLogger.LogScopeEnter("audioFileName", audioFileName);
        SetAudioFileNameForRecordingNative(audioFileName);
        VoXIPLogger.LogScopeExit();
    }

    public void SetAudioFileNameToSend(String audioFileName) {
        VoXIPLogger.LogScopeEnter("audioFileName", audioFileName);
        SetAudioFileNameToSendNative(audioFileName);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Null becomes ""; initInternal sends the value as the application environment.
     */
    public void setAppEnv(String env) {
        if (env == null){
            env = "";
        }
        VoXIPLogger.LogDebug("appEnv=" + env);
        VoXIPDefaultsInternal.appEnv = env;
        VoXIPLogger.LogScopeExit();
    }

    public void setNotificationIntent(int notificationID, Notification notificationIntent, boolean bNotification) {
        VoXIPDefaultsInternal.notificationID = notificationID;
        VoXIPDefaultsInternal.notificationIntent = notificationIntent;
        VoXIPDefaultsInternal.bNotification = bNotification;
    }

    /**
     * True only when a bluetooth route is available and the cellular state is idle, the same rule
     * setInitialCallAudioRoute applies. Without the media or telephony manager it returns false.
     */
    public boolean CanUseBluetooth(){
        VoXIPLogger.LogScopeEnter();
        if (mediaManager == null || telephonyManager == null) {
            return false;
        }
        boolean isBtAvailable = mediaManager.isBluetoothRouteAvailable();
        boolean callState = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);

        VoXIPLogger.LogDebug("isBtAvailable="+isBtAvailable+
                " callState="+ callState);
        return (isBtAvailable && callState);
    }

    public void RouteAudioThruBluetooth() {
        VoXIPLogger.LogScopeEnter("RouteAudioThruBluetooth");
        if (mediaManager == null) {
            VoXIPLogger.LogDebug("VoXIP_AUDIOBLUETOOTH - Media Manager not created yet. not doing anything.");
            return;
        }
        // The route is set in the media manager first and then in native, using the shared codes 0
        // earpiece, 1 speaker and 2 bluetooth.
        mediaManager.setAudioRoute(2);
        SetMediaNative(2);
        VoXIPLogger.LogScopeExit();
    }

    public void RouteAudioThruSpeaker() {
        VoXIPLogger.LogScopeEnter("RouteAudioThruSpeaker");
        if (mediaManager == null) {
            VoXIPLogger.LogDebug("VoXIP_AUDIOSPEAKER - Media Manager not created yet. not doing anything.");
            return;
        }
        mediaManager.setAudioRoute(1);
        SetMediaNative(1);
        VoXIPLogger.LogScopeExit();
    }

    public void RouteAudioThruEarpiece() {
        VoXIPLogger.LogScopeEnter("RouteAudioThruEarpiece");
        if (mediaManager == null) {
            VoXIPLogger.LogDebug("VoXIP_AUDIOEARPIECE - Media Manager not created yet. not doing anything.");
            return;
        }
        mediaManager.setAudioRoute(0);
        SetMediaNative(0);
        VoXIPLogger.LogScopeExit();
    }

    public void GetCurrentAudioState() {
        VoXIPLogger.LogScopeEnter("GetCurrentAudioState");
        reportCurrentState(true);
        VoXIPLogger.LogScopeExit();
    }

    public void GetCurrentState() {
        VoXIPLogger.LogScopeEnter("GetCurrentState");
        reportCurrentState(false);
        VoXIPLogger.LogScopeExit();
    }

    public void ReRegister() {
        VoXIPLogger.LogScopeEnter();
        // Skips when Register has never run, which is detected by the sentinel server value.
        if (lastServer.equals("Unregistered")) {
            VoXIPLogger.LogDebug("mLastServer is Unregistered, returning");
            return;
        }
        this.Register(lastServer, lastPort, lastUsername, lastPassword);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Credentials are kept for ReRegister before the native call. If init came from a push, the
     * stored push call is handed to native right after registering, and the flag, id and token are
     * cleared. Only the first Register after a push start replays it.
     */
    public void Register(String server, String port, String user, String pass) {
        lastServer = server;
        lastPort = port;
        lastUsername = user;
        lastPassword = pass;
        VoXIPLogger.LogScopeEnter("server", server, "port", port, "username", user, "password", "***", "isFromPush", String.valueOf(VoXIPDefaultsInternal.callFromPush));
        RegisterNative(server, port, user, pass, VoXIPDefaultsInternal.callFromPush);
        if (VoXIPDefaultsInternal.callFromPush){
            NewCallFromPush(VoXIPDefaultsInternal.pushCallId, VoXIPDefaultsInternal.pushToken);
            VoXIPDefaultsInternal.callFromPush = false;
            VoXIPDefaultsInternal.pushCallId   = null;
            VoXIPDefaultsInternal.pushToken    = null;
        }
        VoXIPLogger.LogScopeExit();
    }

    /*
    Private methods for the bridge
     */
    private void broadcastEvent (int inMsg, String data) {
        // Targets this app's package and carries "msg" and "data". The three connectivity-change
        // events also carry oldType and newType from VoXIPDefaultsInternal. LocalBroadcastManager
        // delivers it only inside this process.
        Intent intent = new Intent(VoXIPDefaults.getIntentFilter());
        intent.setPackage(packageName);
        Bundle bundle = new Bundle();

        bundle.putInt("msg", inMsg);
        bundle.putString("data", data);

        if (inMsg == eVoipState.ConnectivityChange_None.getCode() ||
            inMsg == eVoipState.ConnectivityChange_ThreeG.getCode() ||
            inMsg == eVoipState.ConnectivityChange_WiFi.getCode()) {

            bundle.putInt("oldType", VoXIPDefaultsInternal.PrevConnectionType);
            bundle.putInt("newType", VoXIPDefaultsInternal.CurrentConnectionType);
        }

        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(contextWrapper).sendBroadcast(intent);
    }

    private void resolveAppNames() {
        // This local shadows the packageName field; the field is set from it only when still null.
        String packageName = appContext.getPackageName();
        String localApplicationName;

        PackageManager pm = appContext.getPackageManager();

        if (this.packageName == null) {
            // Package name was not programmatically set
            this.packageName = packageName;
        }

        // Uses the simple name of the Application class. For example, "a.b.MyApp" becomes "MyApp".
        // A failed lookup, or a manifest with no Application class, falls back to "VoXIP".
        if (this.appName == null) {
            // App name was not programmatically set
            ApplicationInfo ai;

            try {
                ai = pm.getApplicationInfo(packageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }

            if (ai != null && ai.className != null) {
                localApplicationName = ai.className;
                if (localApplicationName.contains(".")) {
                    localApplicationName = localApplicationName.substring(localApplicationName.lastIndexOf(".") + 1);
                }
            } else {
                localApplicationName = "VoXIP";
            }

            this.appName = localApplicationName;
        }
    }

    /**
     * Both alert methods send the JSON object's string form unchanged to native.
     */
    public void SetAudioAlerts(JSONObject alerts){
        VoXIPLogger.LogScopeEnter(alerts.toString());
        SetAudioAlertsNative(alerts.toString());
        VoXIPLogger.LogScopeExit();
    }

    public void SetAudioAlertsMute(JSONObject mutedAlerts){
        VoXIPLogger.LogScopeEnter(mutedAlerts.toString());
        SetAudioAlertsMuteNative(mutedAlerts.toString());
        VoXIPLogger.LogScopeExit();
    }

    public void setDebugTimers(boolean isEnabled){
        VoXIPDefaultsInternal.DebugTimers = isEnabled;
    }

    public boolean isAndroidManagedConnectionService() {
        return isAndroidManagedConnectionService;
    }

    public void setAndroidManagedConnectionService(boolean isAndroidManagedConnectionServiceEnabled) {
        this.isAndroidManagedConnectionService = isAndroidManagedConnectionServiceEnabled;
    }

    public void setUseRegisterBasedReadyForCall(boolean isEnabled) {
        VoXIPLogger.LogScopeEnter("isEnabled", Boolean.toString(isEnabled));
        VoXIPDefaultsInternal.isUsingRegisterBasedReadyForCall = isEnabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setSendSolvidorLegacyCustomHeadersEnabled(boolean isSendSolvidorLegacyCustomHeadersEnabled) {
        VoXIPLogger.LogScopeEnter("sendSolvidorLegacyCustomHeadersEnabled", Boolean.toString(isSendSolvidorLegacyCustomHeadersEnabled));
        VoXIPDefaultsInternal.isSendSolvidorLegacyCustomHeadersEnabled = isSendSolvidorLegacyCustomHeadersEnabled;
        VoXIPLogger.LogScopeExit();
    }

    public void setTMMBREnabled(boolean enabled) {
        VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
        VoXIPDefaultsInternal.TMMBREnabled = enabled;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * applicationId is stored as appName and applicationName as packageName. Both must be set
     * before InitVoxip, because resolveAppNames keeps non-null values.
     */
    public void setApplicationId(String applicationId, String applicationName) {
        this.appName = applicationId;
        this.packageName = applicationName;
    }

    public void setDesiredRegExpiration(int desiredRegExpiration) {
        VoXIPLogger.LogScopeEnter("seconds", Integer.toString(desiredRegExpiration));
        VoXIPDefaultsInternal.desiredRegExpiration = desiredRegExpiration;
        VoXIPLogger.LogScopeExit();
    }

    public void setShouldCensorSMSLogs(boolean shouldCensorSMS) {
        VoXIPLogger.LogScopeEnter("censoringEnabled", Boolean.toString(shouldCensorSMS));
        VoXIPDefaultsInternal.shouldCensorSMS = shouldCensorSMS;
        SetShouldCensorSMSLogsNative(shouldCensorSMS);
        VoXIPLogger.LogScopeExit();
    }

    public void SetIsReceivingRemoteHoldMusic(boolean receivingHoldMusicFromRemote) {
        VoXIPLogger.LogScopeEnter("receivingHoldMusicFromRemote", Boolean.toString(receivingHoldMusicFromRemote));
        VoXIPDefaultsInternal.receivingHoldMusicFromRemote = receivingHoldMusicFromRemote;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * ctx is not used; the state goes through the callback, so it is handled and broadcast like a
     * native event.
     */
    public void SetHeadsetState(Context ctx, int headsetState) {
        VoXIPLogger.LogScopeEnter("headsetState", Integer.toString(headsetState));
        jniCallBack.SendMessage(eVoipState.DeviceState_HeadsetChange.getCode(), Integer.toString(headsetState));
        VoXIPLogger.LogScopeExit();
    }

    public String GetNqtTestsDescriptions() { return GetNqtTestsDescriptionsNative();}

    public void SetMaxNumberOfActiveCalls(int maxNumberOfActiveCalls) {
        VoXIPLogger.LogScopeEnter("maxActiveCalls", Integer.toString(maxNumberOfActiveCalls));
        VoXIPDefaultsInternal.maxActiveCalls = maxNumberOfActiveCalls;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Builds a "default" config only for the effects VoXIPNativeAudioProcessingManager selects.
     * When the platform echo canceller is used, native mobile echo control is sent disabled with
     * mode 1. When noise suppression is used, it is sent enabled with mode 3. With neither,
     * nothing is sent. With both, native gets
     * {"default":{"echo_control_mobile":{...},"noise_suppression":{...}}}.
     */
    public void SetAudioProcessingConfigDefault()
    {
        JSONObject config = new JSONObject();
        boolean shouldSetAudioProcess = false;

        // Setting platform Audio Processing policy for android
        if(VoXIPNativeAudioProcessingManager.shouldUseAcousticEchoCanceler())
        {
            try {
                JSONObject innerJSON = new JSONObject();
                innerJSON.put("echo_control_mobile_enable", false);
                innerJSON.put("echo_control_mobile_mode", 1);
                config.put("echo_control_mobile", innerJSON);
                shouldSetAudioProcess = true;
            } catch (final JSONException e) {
                VoXIPLogger.LogError("failed to set default aec");
            }
        }

        if(VoXIPNativeAudioProcessingManager.shouldUseNoiseSuppression())
        {
            try {
                JSONObject innerJSON = new JSONObject();
                innerJSON.put("noise_suppression_enable", true);
                innerJSON.put("noise_suppression_mode", 3);
                config.put("noise_suppression", innerJSON);
                shouldSetAudioProcess = true;
            } catch (final JSONException e) {
                VoXIPLogger.LogError("failed to set default ns");
            }
        }

        if(shouldSetAudioProcess)
        {
            SetAudioProcessingConfigDefault(config);
        }
    }

    /**
     * Wraps the given object under "default"; the override variant below uses the same native call
     * with the key "override".
     */
    public void SetAudioProcessingConfigDefault(JSONObject defaultProcessConfig) {
        JSONObject config = new JSONObject();
        try {
            config.put("default", defaultProcessConfig);
            SetAudioProcessingConfigNative(config.toString());
        } catch (final JSONException e) {
            VoXIPLogger.LogError("failed to set default audio processing config");
        }
    }

    public void SetAudioProcessingConfigOverride(JSONObject overrideProcessConfig) {
        JSONObject config = new JSONObject();
        try {
            config.put("override", overrideProcessConfig);
            SetAudioProcessingConfigNative(config.toString());
        } catch (final JSONException e) {
            VoXIPLogger.LogError("failed to set override audio processing config");
        }
    }

    /**
     * Returns a freshly generated id, which is also passed to native, so the caller can cancel the
     * test with it; the password is masked in the log.
     */
    public String StartNqtTest(String ray_server, String ray_user, String ray_password, String ray_to_number,String netTestServer,int port) {
        VoXIPLogger.LogScopeEnter("server", ray_server, "user", ray_user, "password", "***", "numberToCall", ray_to_number,
                "speedTestServer", netTestServer, "speedTestPort", Integer.toString(port));
        String callId = VoXIPJavaHelper.getUUID();
        StartNqtTestNative(callId,ray_server, ray_user, ray_password, ray_to_number,netTestServer,port);
        VoXIPLogger.LogScopeExit();
        return callId;
    }

    /**
     * The finish reason reaches native as its enum ordinal, so the enum's order defines the number
     * sent.
     */
    public void CancelNqtTest(String internalCallId, eVoXIPVersion.eNQTFinishedReasons reason) {
        VoXIPLogger.LogScopeEnter("testUUID", internalCallId);
        CancelNqtTestNative(internalCallId, reason.ordinal());
        VoXIPLogger.LogScopeExit();
    }

    public void SetAudioActive(boolean active) {
        VoXIPLogger.LogScopeEnter("enable", Boolean.toString(active));
        SetAudioActiveNative(active);
        VoXIPLogger.LogScopeExit();
    }

    public void SetPostponeCreationOfAudioSessionToFG(boolean shouldPostponeCreationOfAudioSessionToFG) {
        VoXIPLogger.LogScopeEnter("enable", Boolean.toString(shouldPostponeCreationOfAudioSessionToFG));
        SetPostponeCreationOfAudioSessionToFGNative(shouldPostponeCreationOfAudioSessionToFG);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Stored only; sent through SetTreatAudioInterruptAsGsmNative on the next InitVoxip.
     */
    public void SetTreatAudioInterruptAsGsm(boolean treatAudioInterruptAsGsm) {
        VoXIPLogger.LogScopeEnter("receivingHoldMusicFromRemote", Boolean.toString(treatAudioInterruptAsGsm));
        VoXIPDefaultsInternal.treatAudioInterruptAsGsm = treatAudioInterruptAsGsm;
        VoXIPLogger.LogScopeExit();
    }

    public void SetCallRejectDelayTime(int delayTime) {
        SetCallRejectDelayTimeNative(delayTime);
    }

    public void SetQualityDeveloperMode(boolean state) {
        SetQualityDeveloperModeNative(state);
    }

    public void setDNSResolveEnabled(boolean enable) {
        VoXIPLogger.LogScopeEnter("dnsResolveEnabled", Boolean.toString(enable));
        VoXIPDefaultsInternal.isDnsResolveEnabled = enable;
        VoXIPLogger.LogScopeExit();
    }

    public void SetMute(String callIdInternal) {
        VoXIPLogger.LogScopeEnter("SetMute", callIdInternal);
        SetMuteNative(callIdInternal);
        VoXIPLogger.LogScopeExit();
    }

    public void SetPacketstormServer(String server) {
        VoXIPLogger.LogScopeEnter("packetstormServer", server);
        SetPacketstormServerNative(server);
        VoXIPLogger.LogScopeExit();
    }

    public void SetPlayAudioFromFileModeEnabled(boolean enable) {
        VoXIPLogger.LogScopeEnter("isPlayAudioFromFileModeEnabled", Boolean.toString(enable));
        SetPlayAudioFromFileModeEnabledNative(enable);
        VoXIPLogger.LogScopeExit();
    }

    public void SetRecordAudioToFileModeEnabled(boolean enable) {
        VoXIPLogger.LogScopeEnter("isRecordingAudioToFileModeEnabled", Boolean.toString(enable));
        SetRecordAudioToFileModeEnabledNative(enable);
        VoXIPLogger.LogScopeExit();
    }

    public void SetPushEnhancements(boolean enable) {
        VoXIPLogger.LogScopeEnter("enable", Boolean.toString(enable));
        SetPushEnhancementsNative(enable);
        VoXIPLogger.LogScopeExit();
    }

    public void SetAnswerIntersecting(boolean enabled) {
        SetAnswerIntersectingNative(enabled);
    }

    /**
     * Register calls this after registering when init came from a push.
     */
    public void NewCallFromPush(String pushCallId, String pushToken) {NewCallFromPushNative(pushCallId,pushToken);}

    // Native functions
    static native void RejectNative(String callIdInternal, String SIPCallId, int rejectReason);
    static native void AnswerNative(String callIdInternal, String SIPCallId);
    static native void AnswerAndHoldNative(String callIdInternal, String SIPCallId);
    static native void HoldNative(String callIdInternal, boolean shouldHold);
    static native void SetApigwInfoNative(String baseUrl, String token);
    static native void SetAudioActiveNative(boolean active);
    /**
     * Parameter order must stay in step with the single call in initInternal; JNI matches by
     * position and type.
     */
    static native void SetInitialParams(boolean tcpEnabled, boolean tlsEnabled, boolean iceEnabled, boolean redEnabled, String stunServer, boolean callHandoffEnabled, int noAudioTimeout, boolean isDnsEnabled,
                                        String QualityServerSocketType, String QualityServer, int QualityPort, boolean QualityServerSendData);
    static native void SetTempFolderNative(String path);
    static native void StartNqtTestNative(String callId, String ray_server, String ray_user, String ray_password, String ray_to_number,String netTestServer,int port);
    static native void CancelNqtTestNative(String testUuid, int finishedReason);
    static native void SetDisplayNameNative(String displayName);
    /**
     * Receives the inner callback object; initBridge and every initInternal run call it.
     */
    static native void SetCallbackNative(JNIVoXIPCallBack theCallback);
    static native void SetTreatAudioInterruptAsGsmNative(boolean videoInterruptAsGSM);
    /**
     * Takes the context and device layer as plain Objects; it runs only when voxipInitialized is
     * false.
     */
    static native void StartVoXIPNative(Object applicationContext, Object nativeDevice);
    static native void SetMediaNative(int intRoute);
    static native void DestroyNative();
    static native void MakeCallNative(String call_id, String number);
    static native void HangupNative(String callIdInternal, String SIPCallId);
    static native void RegisterNative(String server, String port, String user, String pass, boolean isFromPush);
    static native void GetCurrentStateNative();
    static native void UnRegisterNative();
    static native void WarmTransferCallNative(String callIdInternal, String destinationNumber);
    static native void TransferCallNative(String callIdInternal, String destinationNumber);
    static native void SetCallTimoutAlertNative(String callIdInternal, int seconds, int alertSeconds);
    static native void SetSdkVersionNative(int androidSdkSpecificVersion);
    static native void UpdateSipServerNative(String server, String port, String user, String pass);
    /**
     * Its result is parsed in initBridge for the build number between parentheses.
     */
    static native String GetVoxipVersionNative();
    static native void    SetAudioAlertsNative(String jsonData);
    static native void    SetAudioAlertsMuteNative(String jsonData);
    static native void    SetMuteThisDeviceNative(boolean muteLocal);
    static native void    SetMergedCallEnabledNative(String callIdInternal,boolean state);
    static native void    SendDTMFNative(String button, boolean sendLocal, String audioFileName, String callIdInternal);
    static native void    SetIsReceivingRemoteHoldMusicNative(boolean receivingHoldMusicFromRemote);
    static native void    SetShouldCensorSMSLogsNative(boolean shouldCensorSMS);
    static native void    SetDesiredRegExpirationNative(int desiredRegExpiration);
    /**
     * Called only through UninitVoxip's voxipInitialized guard.
     */
    static native void    UninitVoXIPNative();
    static native void    CrashTestNative(boolean withAssert);
    static native void    SetAudioFileNameForRecordingNative(String audioFileName);
    static native void    SetAudioFileNameToSendNative(String audioFileName);
    static native void    SetUpBreakpadNative(String tempFolderPath);
    static native String  GetNqtTestsDescriptionsNative();
    static native void    SetMaxActiveCallsNative(int maxNumberOfActiveCalls);
    static native void    SetAudioProcessingConfigNative(String audioProcessingConfigInfoJsonStr);
    static native void    SetCallRejectDelayTimeNative(int delayTime);
    static native void    SetQualityDeveloperModeNative(boolean state);
    static native void    NewCallFromPushNative(String pushCallId, String pushToken);
    static native void    EnableOSCallServiceNative(boolean enabled);
    static native void    EnableDeadRtpLogicNative(boolean enread);
    static native void    SetPushEnhancementsNative(boolean enable);
    static native void    SetAnswerIntersectingNative(boolean enabled);
    static native void    SetSRTPEnabledNative(boolean enable);
    static native void    SetAwsKeysNative(String awsKey, String awsSecret, String awsToken, String awsRegion);
    /**
     * Called five times per ReadyToRegister event, with 0 for disabled codecs.
     */
    static native void    SetCodecPriorityNative(String encoderName, int priority);
    static native void    SetCrashTelemetrics(boolean enable);
    static native void    SetPostponeCreationOfAudioSessionToFGNative(boolean shouldPostponeCreationOfAudioSessionToFG);
    static native void    SetMuteNative(String callIdInternal);
    static native void    SetOPUSEnabledNative(boolean enable);
    static native void    SetOPUSStereoEnabledNative(boolean enable);
    static native void    SetPCMUEnabledNative(boolean enable);
    static native void    SetISACEnabledNative(boolean enable);
    static native void    SetILBCEnabledNative(boolean enable);
    static native void    SetPacketstormServerNative(String server);
    static native void    SetPlayAudioFromFileModeEnabledNative(boolean enable);
    static native void    SetRecordAudioToFileModeEnabledNative(boolean enable);
}
