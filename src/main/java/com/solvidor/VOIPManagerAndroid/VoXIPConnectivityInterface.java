/*
 * Platform hooks the engine calls to learn the network type and to switch Wi-Fi.
 */
package com.solvidor.VOIPManagerAndroid;

/**
 * The active network as a VoXIPDefaults.VoXIPConectionType code, and the Wi-Fi switch.
 */
public interface VoXIPConnectivityInterface {
	int GetConnectionType();

	boolean setWifiEnabled(boolean enabled);
}
