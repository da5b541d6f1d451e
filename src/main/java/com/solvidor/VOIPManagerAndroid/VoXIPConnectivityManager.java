/*
 * Reports the active network kind as one of the VoXIPConectionType codes and exposes Wi-Fi state
 * and signal strength. Construction acquires a full-mode Wi-Fi lock that stays held until
 * StopVoXIPConnectivityManager releases it, so the owner must call that method when done.
 * GetConnectionType also stores each result it derives from an active network in
 * VoXIPDefaultsInternal.CurrentConnectionType.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class VoXIPConnectivityManager implements VoXIPConnectivityInterface{

	private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;

    public VoXIPConnectivityManager(Context context) {
        VoXIPLogger.LogScopeEnter();
	    this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "VoXIP-WifiLock");
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        VoXIPLogger.LogScopeExit();
	}

	@Override
	public int GetConnectionType(){
        // Without a connectivity service the result is None, and the stored connection type is
        // left unchanged.
        if (connectivityManager == null){
            return VoXIPDefaults.VoXIPConectionType.None;
        }
    	NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	    // No active network, or one that is not available, counts as offline.
	    if (info == null || !info.isAvailable()){
	    	VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.None; //Offline
	    	return VoXIPDefaults.VoXIPConectionType.None;
	    }
    	if(info.getType() == ConnectivityManager.TYPE_WIFI)  {
    	    VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.WiFi; //WiFi
    	    return VoXIPDefaults.VoXIPConectionType.WiFi;
        }
    	if(info.getType() == ConnectivityManager.TYPE_ETHERNET) {
    	    VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.Ethernet; //LAN
        	return VoXIPDefaults.VoXIPConectionType.Ethernet;
        }
    	// Any other available network type, such as mobile, is reported as ThreeG.
    	VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.ThreeG; //3G
    	return VoXIPDefaults.VoXIPConectionType.ThreeG;
	}

    public void StopVoXIPConnectivityManager() {
        VoXIPLogger.LogScopeEnter();
        if ((wifiLock != null) && wifiLock.isHeld()) {
            wifiLock.release();
        }
        VoXIPLogger.LogScopeExit();
    }

    public int getWifiRssi() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Returns the signal strength of the current Wi-Fi connection in dBm, as WifiInfo reports
        // it.
        return connectionInfo.getRssi();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean setWifiEnabled(boolean enabled) {
        // Returns whatever the platform call returns, which is false when the request was not
        // accepted.
        return wifiManager.setWifiEnabled(enabled);
    }
}
