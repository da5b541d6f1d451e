/*
 * Reads device and network facts from TelephonyManager and turns them into display strings or
 * small records. Each method fetches the system service itself, and the methods share no state.
 * When a value is missing, they fall back to fixed text: "Unknown", "unknown" or "US". Several
 * switches use raw numeric codes with the constant name in a comment. isVideoNetworkAllowed
 * combines DataConnectivityUtils.isOn3G with the current network type to decide whether video is
 * allowed.
 */
package com.solvidor.infrastructure.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class TelephonyUtils {
    /**
     * Default country returned by getIsoCountry when the SIM reports none.
     */
    public static final String US = "US";

    /**
     * Returns "Unknown" when the operator name is null or empty, for example when there is no
     * network service.
     */
    public static String getCarrier(Context ctx) {
        TelephonyManager telManager =  (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String str = telManager.getNetworkOperatorName();
        if (StringUtils.isNullOrEmpty(str)) {
            str = "Unknown";
        }
        return str;
    }

    /**
     * On Android 10 (Q) and later, ANDROID_ID is returned directly. Below that, a missing
     * READ_PHONE_STATE permission gives "Unknown". Otherwise the telephony device id is used, and
     * ANDROID_ID is the fallback when the device id is null.
     */
    @SuppressLint({"HardwareIds", "ObsoleteSdkInt"}) public static String getDeviceUniqueId(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "Unknown";
        }

        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            // A random UUID is generated per call, so repeated calls on such a device return
            // different values.
            return UUID.randomUUID().toString();
        }

        String Imei;
        if (telManager.getDeviceId() != null) {
            return telManager.getDeviceId();
        }

        Imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Imei;
    }

    /**
     * Returns exactly what getDeviceUniqueId returns, with no separate subscriber lookup.
     */
    public static String getIMSI(Context ctx) {
        return getDeviceUniqueId(ctx);
    }

    /**
     * The platform reports lower-case codes while the fallback US is upper case, so callers
     * comparing results should ignore case.
     */
    public static String getIsoCountry(Context ctx) {
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String str = telManager.getSimCountryIso();
        if (StringUtils.isNullOrEmpty(str)) {
            str = US;
        }
        return str;
    }

    /**
     * Splits the registered network's MCC+MNC string. The first three characters are the MCC and
     * the rest is the MNC, so "310260" gives mcc "310" and mnc "260". All fields start as "" so a
     * missing manager returns empty strings.
     */
    public static NetworkOperatorID getNetworkOperator(Context ctx) {
        NetworkOperatorID id = new NetworkOperatorID();
        id.mcc = "";
        id.mnc = "";
        id.mccmnc = "";

        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            id.mccmnc = telManager.getNetworkOperator();
        }

        if (StringUtils.isNullOrEmpty(id.mccmnc) == false) {
            // A non-empty value with fewer than three characters would make substring throw.
            id.mcc = id.mccmnc.substring(0, 3);
            id.mnc = id.mccmnc.substring(3);
        }

        return id;
    }

    /**
     * Maps the platform network-type code to a short label. 11 and 15 are written as literals, and
     * any code not listed returns "Unknown".
     */
    public static String getNetworkType(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:       return "CDMA";
            case 11: //TelephonyManager.NETWORK_TYPE_IDEN
                                                           return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EDGE:       return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:     return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:     return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:     return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_GPRS:       return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:      return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:       return "HSPA";
            case 15: //TelephonyManager.NETWORK_TYPE_HSPAP
                                                           return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_HSUPA:      return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:       return "UMTS";
            case TelephonyManager.NETWORK_TYPE_1xRTT:      return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_LTE:        return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:      return "EHRPD";
        }
        return "Unknown";
    }

    /**
     * Type 0 (none) and any unrecognized value both fall through to "Unknown".
     */
    public static String getPhoneType(Context ctx) {
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telManager.getPhoneType()) {
            case 0:                                                 break;
            case 1:  return "GSM"; //TelephonyManager.PHONE_TYPE_GSM
            case 2:  return "CDMA"; //TelephonyManager.PHONE_TYPE_CDMA
            case 3:  return "SIP"; //TelephonyManager.PHONE_TYPE_SIP
            default:                                                break;
        }

        return "Unknown";
    }

    /**
     * Same split as getNetworkOperator, but reads the SIM's home operator instead of the network
     * currently in use.
     */
    public static NetworkOperatorID getSimOperator(Context ctx) {
        NetworkOperatorID id = new NetworkOperatorID();
        id.mcc = "";
        id.mnc = "";
        id.mccmnc = "";

        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            id.mccmnc = telManager.getSimOperator();
        }

        if (StringUtils.isNullOrEmpty(id.mccmnc) == false) {
            id.mcc = id.mccmnc.substring(0, 3);
            id.mnc = id.mccmnc.substring(3);
        }

        return id;
    }

    /**
     * Falls back to lower-case "unknown", unlike the capitalized fallback used by the other
     * methods here.
     */
    public static String getSimOperatorName(Context ctx) {
        // This will return the carrier operator name used by the device SIM card.
        final Object manager = ctx.getSystemService(Context.TELEPHONY_SERVICE);
        final String offlineValue = "unknown";

        if (manager != null && manager instanceof TelephonyManager) {
            final String simCarrierName = ((TelephonyManager) manager).getSimOperatorName();
            if (!StringUtils.isNullOrEmpty(simCarrierName)) {
                return simCarrierName;
            }
        }

        return offlineValue;
    }

    /**
     * Any state not listed here also reports "Unknown".
     */
    public static String getSimState(Context ctx) {
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:      return "Absent";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: return "Locked";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: return "PIN Required";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: return "PUK Required";
            case TelephonyManager.SIM_STATE_READY:       return "Ready";
            case TelephonyManager.SIM_STATE_UNKNOWN:     return "Unknown";
        }
        return "Unknown";
    }

    /**
     * Only the idle state counts as free. Off-hook, ringing and any unrecognized state all return
     * true.
     */
    public static boolean isInAnotherCall(Context ctx) {
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telManager.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:    return false;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING: return true;
        }
        return true;
    }

    /**
     * GSM phones qualify only when the SIM state equals 5, which is the value of
     * TelephonyManager.SIM_STATE_READY. CDMA phones always qualify, and none, SIP or other types
     * do not.
     */
    public static boolean isSmsCapable(Context ctx) {
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telManager.getPhoneType()) {
            case 1: //TelephonyManager.PHONE_TYPE_GSM
                if (5 == telManager.getSimState()) {
                    return true;
                }
                break;
            case 2: //TelephonyManager.PHONE_TYPE_CDMA
                return true;
            case 0:  //TelephonyManager.PHONE_TYPE_NONE
            case 3:  //TelephonyManager.PHONE_TYPE_SIP
                break;
        }
        return false;
    }

    /**
     * Off 3G, video is always allowed. On 3G, only CDMA, EDGE, GPRS and the literal 11 return
     * false; every other type, including unlisted ones through default, returns true.
     */
    public static boolean isVideoNetworkAllowed(Context ctx) {
        if (!DataConnectivityUtils.isOn3G(ctx)) {
            return true;
        }

        //if we are here - we are on limited network - so disable video if it's no HSPA
        boolean bRet = false;
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case 11://TelephonyManager.NETWORK_TYPE_IDEN
                break;

            // unclear to me do 1x qualify- so to be safe - for now consider 1x as ok
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case 15://TelephonyManager.NETWORK_TYPE_HSPAP
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            default:
                bRet = true;
                break;
        }
        return bRet;
    }

    /**
     * Holds the MCC, MNC and combined string filled by getNetworkOperator and getSimOperator.
     */
    public static class NetworkOperatorID {
        public String mcc;
        public String mccmnc;
        public String mnc;
    }
}
