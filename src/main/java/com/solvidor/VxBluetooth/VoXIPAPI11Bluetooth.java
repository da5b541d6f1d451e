/*
 * Watches a Bluetooth headset through the platform HEADSET profile proxy and reports its presence
 * and audio routing to a VoXIPBridge callback as eVoipState codes. The constructor requests the
 * proxy. When the service connects, the listener stores the proxy, registers a broadcast receiver
 * and reports whether a headset is connected. Connection, audio, SCO and vendor broadcasts then
 * update the shared device and lastScoIntent fields, which the query methods and setBluetoothOn
 * read. Close, also called from finalize, unregisters the receiver and releases the proxy, and its
 * null checks let it run more than once.
 */
package com.solvidor.VxBluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.Build;

import com.solvidor.VOIPManagerAndroid.VoXIPBridge;
import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.util.List;
import java.util.Set;

import compat.PermissionCheck;

public class VoXIPAPI11Bluetooth extends VoXIPBluetooth {

	protected Context context = null;
	protected VoXIPBridge.JNIVoXIPCallBack callback = null;
	protected BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Profile proxy. It is non-null only between onServiceConnected and either
	 * onServiceDisconnected or Close.
	 */
	protected BluetoothHeadset headset = null;
	/**
	 * Headset currently treated as connected, or null when there is none. isBluetoothConnected
	 * reports exactly whether this is set.
	 */
	protected BluetoothDevice device = null;
	protected BroadcastReceiver headsetReceiver = null;
	protected AudioManager audioManager = null;
	/**
	 * Latest SCO state broadcast, kept so setBluetoothOn can tell whether an SCO link is already
	 * up. It is cleared by setBluetoothOff and on service disconnect.
	 */
	protected Intent lastScoIntent = null;
	
	
	protected BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener(){

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			// A proxy for any other profile is not stored, but the device lookup below still runs
			// and reports a state using whatever headset proxy is held.
			if (profile != BluetoothProfile.HEADSET) {
				VoXIPLogger.LogWarn("unsupported service connected. profile = " + profile);

			} else {
				VoXIPLogger.LogDebug("Bluetooth headset service connected");
				headset = (BluetoothHeadset)proxy;
				registerHeadsetReceiver();
			}
			// Reports BluetoothEnabled or BluetoothDisabled at once, so the callback learns about
			// a headset that was already connected before any broadcast arrives.
			device = findConnectedDevice();
			updateDeviceState();
		}

		@Override
		public void onServiceDisconnected(int profile) {
			VoXIPLogger.LogDebug("onServiceDisconnected(profile = " + profile + ")" );

			if (profile != BluetoothProfile.HEADSET) {
				VoXIPLogger.LogDebug("unsupported service disconnected. profile = " + profile);
			} else {
				VoXIPLogger.LogDebug("Bluetooth headset service disconnected");
				unregisterHeadsetReceiver();
				headset = null;
			}
			// Whatever the profile, this clears the device and the cached SCO state and sends
			// BluetoothDisabled directly instead of going through updateDeviceState.
			device = null;
			lastScoIntent = null;
			callback.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode() , "Change");	
		}
	};
	
	
	/**
	 * Package-private. getProfileProxy answers asynchronously through serviceListener. With no
	 * adapter, nothing is requested, headset stays null and isBluetoothAvailable returns false.
	 */
	VoXIPAPI11Bluetooth(Context context, VoXIPBridge.JNIVoXIPCallBack callback) {
		VoXIPLogger.LogScopeEnter();
		
		this.context = context;
		this.callback = callback;
		
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			VoXIPLogger.LogDebug("registering bluetooth service listener");
			bluetoothAdapter.getProfileProxy(this.context, serviceListener, BluetoothProfile.HEADSET);
		}
	}
	
	/**
	 * Runs after every connection broadcast, so repeated reports are possible. For example, a
	 * CONNECTING broadcast leaves device unchanged and so repeats the current state.
	 */
	private void updateDeviceState() {
		if (device != null) {
			VoXIPLogger.LogDebug("state: DeviceState_BluetoothEnabled");
			callback.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode() , "Change");
		} else {
			VoXIPLogger.LogDebug("state: DeviceState_BluetoothDisabled");
			callback.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode() , "Change");
		}
	}
	
	/**
	 * Returns the first of the proxy's connected devices. It returns null when there are none,
	 * when no proxy is held, or, from API level S on, when BLUETOOTH_CONNECT is denied, in which
	 * case the headset is treated as absent.
	 */
	private BluetoothDevice findConnectedDevice() {
		
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            && (PermissionCheck.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED))
            return null;

		if (headset != null) {
			List<BluetoothDevice> devices = headset.getConnectedDevices();
			
			VoXIPLogger.LogDebug("found " + devices.size() + " connected headsets");
			if (devices.size() > 0) {
				return devices.get(0);
			}
		}
		
		return null;
	}
	
	/**
	 * The guard keeps a repeated onServiceConnected from registering a second receiver.
	 * unregisterHeadsetReceiver clears the field so a later connect can register again.
	 */
	private void registerHeadsetReceiver() {
		if (headsetReceiver != null) {
			VoXIPLogger.LogDebug("headsetBroadcastReceiver is already registered, returning.");
			return;
		}
		
		headsetReceiver = createHeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        // With these categories in the filter, vendor headset events tagged with any of the listed
        // company ids can match. The ids are passed through as given.
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.8");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.196");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.117");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.130");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.158");
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.204");
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        
        context.registerReceiver(headsetReceiver, filter);
	}
	
	private void unregisterHeadsetReceiver() {
		if (headsetReceiver == null) {
			VoXIPLogger.LogDebug("headsetBroadcastReceiver is null, no need to unregister. returning.");
			return;
		}
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The exception is logged and the field is still cleared, so the next register
		// call starts fresh.
		try {
			context.unregisterReceiver(headsetReceiver);
		} catch (IllegalArgumentException e) {
			VoXIPLogger.LogError("IllegalArgumentException:", e);
		}
		headsetReceiver = null;
	}
	
	@Override
	public void Close() {
		
		// Every step checks for null first, so Close can run again from finalize after an explicit
		// call.
		unregisterHeadsetReceiver();

		if (headset != null && bluetoothAdapter != null) {
			VoXIPLogger.LogDebug("unregistering bluetooth service listener");
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
			headset = null;
		}
		serviceListener = null;
		// With the adapter cleared, isBluetoothAvailable returns false from here on.
		bluetoothAdapter = null;
	}
	
	protected BroadcastReceiver createHeadsetReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
					// Missing extras default to disconnected. A CONNECTING state changes nothing,
					// so the report below repeats the previous state.
					int newState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
					int previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED);
					BluetoothDevice currentDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
					
					VoXIPLogger.LogDebug("connection state changed. previous state = " + previousState + ", new state = " + newState);
					if (newState == BluetoothHeadset.STATE_CONNECTED) {
						device = currentDevice;
						// Falls back to the profile proxy when the broadcast carries no device.
						// That can still yield null, and then Disabled is reported.
						if (device == null) {
							VoXIPLogger.LogError("This shouldn't happen!!! the connected device is null, checking for connected device using the profile");
							device = findConnectedDevice();
						}
					} else if (newState == BluetoothHeadset.STATE_DISCONNECTED ||
							newState == BluetoothHeadset.STATE_DISCONNECTING) {
						device = null;
					}
					updateDeviceState();
					
				} else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
					int newState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
					int previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
					
					VoXIPLogger.LogDebug("audio state changed. previous state = " + previousState + ", new state = " + newState);
					
					// Only the audio-disconnected state is acted on. SCO routing is switched off
					// and stopped, the cached SCO intent is dropped, and BluetoothOff is sent;
					// other audio states are only logged.
					if (newState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
						setBluetoothOff();
						callback.SendMessage(eVoipState.CallState_BluetoothOff.getCode());
					}					
					
				} else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)||
						AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
					// Cached before it is inspected, so setBluetoothOn always sees the latest SCO
					// state, including CONNECTING. Missing extras read as -1 and match no branch
					// below.
					lastScoIntent = intent;
					int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
					int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
					
					if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
						VoXIPLogger.LogWarn("sco audio state connected - setting sco on");
						audioManager.setBluetoothScoOn(true);
						callback.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
						
					} else if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
						// don't do anything
						VoXIPLogger.LogWarn("sco audio state connecting");
						
					} else if (newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
							VoXIPLogger.LogWarn("sco audio state disconnected");
							callback.SendMessage(eVoipState.CallState_BluetoothOff.getCode());
					}
				} else if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
					
                    // Parsing is wrapped so a malformed vendor event is logged rather than thrown
                    // out of onReceive. An event is logged only when its argument array is
                    // non-empty, with the first argument taken as the event name.
                    try {
                        String command = intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
                        int type = intent.getIntExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, -1);
                        
                        BaseBundle data = intent.getExtras();
                        if (data != null) {
                            Object arrayObject = data.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                            if ((arrayObject != null) && (arrayObject instanceof String[])) {
                                String[] array = (String[]) arrayObject;
                                // only events that carry arguments are logged
                                if (array.length > 0) {
                                    String EventName = array[0];
                                    Set<String> categories = intent.getCategories();
                                    
                                    VoXIPLogger.LogDebug("received vendor specific headset event. command = " +
                                    command + ", type = " + type + ", Event Name = " + EventName +  ", categories = " + (categories == null ? "null" : categories.toString()));
                                }
                            }
                        }
                        
                    } catch (Exception e) {
                        VoXIPLogger.LogDebug("Exception in vendor specific headset event: " + e.toString());
                    }

				} else {
					VoXIPLogger.LogWarn("received unknown intent. action = " + action);
				}
			}
		};
	}
	
	@Override
	protected void finalize() throws Throwable {
		VoXIPLogger.LogScopeEnter();
		// Releases the receiver and the profile proxy when the object is collected without an
		// explicit Close.
		Close();
		super.finalize();
	}
	
	@Override
	public boolean isAudioThroughBluetooth() {
		boolean isThroughBluetooth = false;
		// From API level S on, a denied BLUETOOTH_CONNECT makes the result false before the proxy
		// is queried. Otherwise audio counts as routed over Bluetooth only when a device is held
		// and the proxy reports that device's audio as connected.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			isThroughBluetooth = (PermissionCheck.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_DENIED &&
					device != null &&
					headset.isAudioConnected(device));
		else
			isThroughBluetooth = (device != null && headset.isAudioConnected(device));

		VoXIPLogger.LogDebug("isThroughBluetooth = " + isThroughBluetooth);
		return isThroughBluetooth;
	}
	

	@Override
	public boolean isBluetoothAvailable() {
		// Needs an enabled adapter and a live headset proxy. It says nothing about whether a
		// headset is connected; isBluetoothConnected reports that.
		boolean isAvailable = (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && headset != null);
		VoXIPLogger.LogDebug("isAvailable = " + isAvailable);
		return isAvailable;
	}
	
	@Override
	public boolean isBluetoothConnected() {
		boolean isConnected = (device != null);
		VoXIPLogger.LogDebug("isConnected = " + isConnected);
		return isConnected;
	}
	
	@Override
	public void setBluetoothOff() {
	    VoXIPLogger.LogDebug("set to off");
		// Clearing lastScoIntent makes the next setBluetoothOn treat SCO as disconnected and start
		// it.
		lastScoIntent = null;
		audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
	}
	
	@Override
	public void setBluetoothOn() {
		VoXIPLogger.LogDebug("set to on");
		
		// Defaults to DISCONNECTED so that SCO is started when no SCO broadcast has been seen yet.
		// If the last broadcast said CONNECTED, SCO is started again, routing is turned on and
		// BluetoothOn is sent at once. If it said CONNECTING or carried no state (-1), nothing
		// happens here, and the receiver turns routing on when a CONNECTED broadcast arrives.
		int newState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
		if (lastScoIntent != null) {
			newState = lastScoIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
		}
		
		if (newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
			audioManager.startBluetoothSco();
		} else if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
			VoXIPLogger.LogWarn("sco audio state connected - setting sco on");
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
			callback.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
		}		
	}
	
	@Override
	public void setBluetoothScoOff() {
		// Only clears the routing flag. Unlike setBluetoothOff, it neither stops the SCO link nor
		// drops the cached SCO state.
		audioManager.setBluetoothScoOn(false);
	}
}
