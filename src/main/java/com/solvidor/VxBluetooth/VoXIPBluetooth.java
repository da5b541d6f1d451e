/*
 * Abstract Bluetooth headset control that the media manager calls, with a factory for the concrete
 * class.
 */
package com.solvidor.VxBluetooth;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.VoXIPBridge;

/**
 * The Bluetooth headset route as the media manager sees it. create gives this platform's
 * implementation.
 */
public abstract class VoXIPBluetooth {

	public static VoXIPBluetooth create(Context context, VoXIPBridge.JNIVoXIPCallBack callback) {
		// Always the VoXIPAPI11Bluetooth class, whatever the device; the callback is passed
		// straight to it.
		return new VoXIPAPI11Bluetooth(context, callback);
	}

	public abstract void Close();

	public abstract boolean isAudioThroughBluetooth();

	public abstract boolean isBluetoothAvailable();

	public abstract boolean isBluetoothConnected();

	public abstract void setBluetoothOff();

	public abstract void setBluetoothOn();

	public abstract void setBluetoothScoOff();
}
