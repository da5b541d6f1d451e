/*
 * Bundles the four objects the native engine reaches through the device layer. The constructor
 * only stores them and every field is final, so each object must exist before the layer is built
 * and stays the same for its lifetime.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.VoXIPInterfaces;

/**
 * The Java device layer the bridge passes to StartVoXIPNative as the native device: it holds the
 * context, the application-state observer, the connectivity facts and the bridge's device hooks for
 * the engine to reach.
 */
public class VxJDeviceLayer {

	public final Context context;
	public final VxJObserver observer;
	public final VxJConnectivity connectivity;
	public final VoXIPInterfaces interfaces;

	public VxJDeviceLayer(Context context, VxJObserver observer, VxJConnectivity connectivity, VoXIPInterfaces interfaces) {
		this.context = context;
		this.observer = observer;
		this.connectivity = connectivity;
		this.interfaces = interfaces;
	}
}
