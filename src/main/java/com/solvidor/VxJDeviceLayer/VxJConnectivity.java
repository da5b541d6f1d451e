/*
 * Wraps a context to answer connectivity questions for native code, only the carrier name so far.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Connectivity facts the bridge hands to native code: the carrier name goes into
 * initVOIPServicesNative.
 */
public class VxJConnectivity {

	private final Context context;

	/**
	 * Nothing here differs when Android manages the connection service.
	 */
	public VxJConnectivity(Context context, boolean isAndroidManagedConnectionService) {
		this.context = context;
	}

	/**
	 * The network operator's name, or "" when there is no telephony service.
	 */
	public String getCarrierName() {
		// getSystemService can return null on a device without telephony.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
		// Null becomes "", so callers always get a string.
		return name == null ? "" : name;
	}
}
