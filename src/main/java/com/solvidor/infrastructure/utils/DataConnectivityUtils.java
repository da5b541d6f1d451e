/*
 * Each check asks ConnectivityManager afresh for the active network and treats one that is not
 * connected as no network at all, so the three answers agree at the moment they are taken.
 */
package com.solvidor.infrastructure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active data network as the calling screens see it: connected or not, on Wi-Fi, or on a
 * cellular ("3G") network. Like the call engine's VoXIPConnectivityManager, any connected network
 * other than Wi-Fi or Ethernet counts as 3G.
 */
public class DataConnectivityUtils {

    public static boolean isInternetConnectionAvailable(Context context) {
        return getActiveNetwork(context) != null;
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOn3G(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The test excludes types rather than listing them, so Bluetooth, VPN or any other
        // connected type also reports true here.
        return info != null && info.getType() != ConnectivityManager.TYPE_WIFI
                && info.getType() != ConnectivityManager.TYPE_ETHERNET;
    }

    /** The active network when it is connected, else null. */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
