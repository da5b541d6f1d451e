/*
 * Holds process-wide settings and runtime state as public static fields, plus deprecated logging
 * shortcuts. Other classes read and write these fields directly, with no synchronization.
 * VoXIPLogger reads isLogsEnabled on every message, VoXIPSMSUtils reads shouldCensorSMS, and
 * VoXIPDeviceManager writes isScreenLock from proximity readings. The values given here are only
 * starting values: any code in the process can change them at runtime, and later readers see the
 * change. All of the Log methods forward to VoXIPLogger.LogDeprecated, so their output carries the
 * DEPRECATED marker.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.Notification;

public class VoXIPDefaultsInternal {
    // Internal API flags
    public static int notificationID = 0;

    public static int maxActiveCalls = 2;

    public static boolean bNotification = true;
    public static Notification notificationIntent = null;
    // Desired registration expiration, in seconds
    public static int desiredRegExpiration = 300;

    /**
     * Set true while the proximity sensor reads as covered. Set false when it reads open or when
     * proximity monitoring is stopped.
     */
    public static boolean isScreenLock = false;
    public static int HeadsetState = 0;
    public static int CurrentConnectionType;
    public static int PrevConnectionType;
    public static String pushToken = "";
    public static String pushCallId = "";
    public static boolean callFromPush = false;

    public static boolean isUsingRegisterBasedReadyForCall = false;
    public static boolean isShouldEnableWifiAtEndOfCall = false;

    // No audio for n seconds
    public static int noAudioTimeout = 20;

    // Whether to censor SMS sends / receives
    public static boolean shouldCensorSMS = true;

    public static boolean SRTPEnabled = false;
    public static boolean ISACEnabled = true;
    public static boolean OPUSEnabled = true;
    public static boolean OPUSStereoEnabled = true;
    public static boolean iLBCEnabled = true;
    public static boolean PCMUEnabled = true;
    public static boolean AMREnabled = false;
    public static boolean isICEEnabled = true;
    public static boolean isTCPEnabled = false;
    public static boolean vp9Enabled = true;
    //Change to TRUE for enabling TLS
    public static boolean isTLSEnabled = false;
    public static boolean isREDEnabled = false;
    public static boolean isDnsResolveEnabled = true;
    public static boolean isSendSolvidorLegacyCustomHeadersEnabled = true;
    public static boolean isCallHandoffEnabled = true;
    public static boolean isCrashTelemetries = false;
    public static int NACKConfig = 2;
    public static boolean TMMBREnabled = false;
    public static int REMBConfig = 2;
    public static boolean DebugTimers = false;
    /**
     * When false, VoXIPLogger.log drops every message except Critical ones.
     */
    public static boolean isLogsEnabled = true;

    public static boolean treatAudioInterruptAsGsm = true;

    // STUN server address; left blank if no STUN server is used
    public static String stunServer = "";
    public static int QualityPort;
    public static String QualityServerSocketType = "TCP";
    public static String QualityServer = "";
    public static boolean QualityServerSendData = false;
    public static String appVersion;
    public static String appEnv = "";
    public static String resolvedStunIP = "";

    public static boolean receivingHoldMusicFromRemote = false;

    /**
     * isError only chooses which level is passed on; the level actually written is decided inside
     * LogDeprecated.
     */
    @Deprecated
    public static void Log(String tag, String message, boolean isError) {
        if (isError) {
            VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Error, tag, message);
        } else {
            VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Debug, tag, message);
        }
    }

    @Deprecated
    public static void Logd(String tag, String message) {
        VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Debug, tag, message);
    }

    @Deprecated
    public static void Loge(String tag, String message) {
        VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Error, tag, message);
    }

    @Deprecated
    public static void Logi(String tag, String message) {
        VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Info, tag, message);
    }

    @Deprecated
    public static void Logw(String tag, String message) {
        VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Warn, tag, message);
    }

    /**
     * The log line carries only e.getMessage(). The full stack trace goes separately to standard
     * error through printStackTrace, not into the VoXIP log.
     */
    @Deprecated
    public static void Loge(String tag, String message, Exception e) {
        VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Error, tag, message + " Exception: " + e.getMessage());
        e.printStackTrace();
    }
}
