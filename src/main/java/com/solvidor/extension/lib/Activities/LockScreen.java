/*
 * A full-screen, title-less activity that shows over the lock screen, turns the screen on and
 * dismisses the keyguard. It receives local VoXIP broadcasts from onCreate until onDestroy and
 * requests a call-list refresh on every resume. It finishes itself as soon as it is paused or back
 * is pressed.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.solvidor.VOIPManagerAndroid.VoXIPDeviceInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.extension.lib.VoXIP.VoXIPBroadcasts;
import com.solvidor.infrastructure.logging.AppLogger;

public class LockScreen extends Activity {

	/**
	 * The same instance must be unregistered in onDestroy; the field is nulled only after that.
	 */
	private LockScreenReceiver receiver = new LockScreenReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.getInstance().logMessage("LockScreen.onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask includes BLUR_BEHIND while the value holds only FULLSCREEN, so this sets
		// fullscreen and clears blur-behind.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Let Broadcast Manager deliver the VoXIP broadcasts to the receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, VoXIPBroadcasts.currentActiveBroadcastFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.getInstance().logMessage("LockScreen.onDestroy");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLogger.getInstance().logMessage("LockScreen.onPause");

		// Finishing on pause means any interruption closes the screen rather than leaving it
		// behind other activities.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.getInstance().logMessage("LockScreen.onResume");

		VoXIPBroadcasts.refreshCallList(this);
	}

	@Override
	public void onBackPressed() {
		AppLogger.getInstance().logMessage("LockScreen:onBackPressed ");
		// The device interface may be null; the proximity sensor is stopped only when the
		// interface exists, and the activity finishes either way.
		VoXIPDeviceInterface interfaceName = VoXIPService.getVoxipDeviceInterface();
		if(interfaceName != null){
			interfaceName.StopProximitySensor();
		}
		this.finish();
	}

}
