/*
 * Turns each broadcast intent into a call on the owning VoXIPService instance or on one of its
 * static native entry points, chosen by the enum looked up from the intent's action string.
 * Commands for a single call read the target from the "callId" extra. Audio route commands update
 * the Java audio router first and then pass the same route number to native media. The
 * current-state action does the reverse and pushes route, Bluetooth, proximity and call-list state
 * back through the shared JNI callback.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Dispatches VoXIP intent actions to the service and the native layer
class VoXIPService$VoXIPIntentReceiver extends BroadcastReceiver {
	
	/**
	 * Owning service; init, register, call, video, foreground and destroy actions go through this
	 * instance, while the other actions use static members of VoXIPService.
	 */
	final VoXIPService	service;

	VoXIPService$VoXIPIntentReceiver (VoXIPService	svc) {
		service	= svc;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Maps the action string to the enum so the switch can dispatch on it; an action with no
		// matching case reaches the default branch, which only logs.
		eVoXIPVersion$eVoXIPIntentActions Action = VoXIPDefaults.getActionFromName(intentAction);
		// Tags later log output with the resolved action name.
		VoXIPLogger.SetContext(Action.toString());
		
		VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver", "Begin, intentAction = " + intentAction + " Action = " + Action, false);
		switch (Action){
		case VoXIP_INIT:
			service.initVoXIP(context);
			break;
		case VoXIP_REGISTER:
			service.registerVoXIP(intent);
			break;
		case VoXIP_UNREGISTER:
			VoXIPService.UnRegisterNative();
			break;
		case VoXIP_REGISTER_REQUEST:
			// The native registration request is issued before the service's own handling of it.
			VoXIPService.RegisterRequestNative();
			VoXIPService.handleRegisterRequest();
			break;
		case VoXIP_CURRENTSTATE:
			// Defaults to false, so a plain request reports route, Bluetooth availability,
			// proximity and the call list; with true, only the route message is sent.
			boolean  OnlyAudioState = intent.getBooleanExtra("OnlyAudioState", false);
			int route = VoXIPService.audioRouter.getAudioRoute();

			// Audio routes: 0 = earpiece, 1 = speaker, 2 = bluetooth
			if (route == 1)
			{
				VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_SpeakerOn.getCode());
			}
			else if (route == 2)
			{
				VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
			}
			else if (route == 0)
			{
				VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_EarpieceOn.getCode());
			}	
			else
			{
				// Any route other than 0, 1 or 2 sends no route message, but device state is still
				// reported unless OnlyAudioState is set.
				VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver", "VoXIP_CURRENTSTATE: Unknown Audio Route at this stage", false);
			}
				
			if(!OnlyAudioState){
				// Bluetooth availability is sent with an extra "State" argument, unlike the route
				// messages above.
				if(VoXIPService.audioRouter.isBluetoothRouteAvailable())
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "State");
				else
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "State");
				// Proximity follows the screen-lock flag: a locked screen reports Proximity_On,
				// otherwise Proximity_Off.
				if(VoXIPDefaultsInternal.isScreenLock){
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_On.getCode());
				}else{
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_Off.getCode());
				}
				
				VoXIPService.broadcastCallListUpdatedEvent();
			}
			break;
			
		case VoXIP_MAKE_CALL:
			service.makeCall(intent, false);
			break;
		case VoXIP_MAKE_VIDEO_CALL:
			service.makeCall(intent, true);
			break;
		case VoXIP_ANSWER:
			VoXIPService.AnswerNative(intent.getStringExtra("callId"));			
			break;
		case VoXIP_ANSWER_VIDEO:
			VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver", "isInAVideoCall = true", false);
			// A missing extra defaults to true, so the stored camera and video surfaces are passed
			// unless the sender states it has none; in that case null surfaces are passed. The
			// video environment is always set before the call is answered.
			boolean hasSurfacesInfo = intent.getBooleanExtra("hasSurfacesInfo", true);
			if(hasSurfacesInfo)
			{
				VoXIPService.SetVideoEnvironmentParamsNative(VoXIPDefaults.androidContext, VoXIPDefaults.cameraSurface, VoXIPDefaults.videoSurface, false);
			}
			else
			{
				VoXIPService.SetVideoEnvironmentParamsNative(VoXIPDefaults.androidContext, null, null, false);
			}
			VoXIPService.AnswerVideoNative(intent.getStringExtra("callId"));
			break;
		
		case VoXIP_HANGUP:
			boolean isDeleteMessageFromIVR = intent.getBooleanExtra("isDeleteMessageFromIVR", false);
			// Deleting an IVR message is done by sending DTMF "D" on the call instead of hanging
			// it up.
			if(isDeleteMessageFromIVR)
			{
				VoXIPService.SendDTMFNative("D", false, intent.getStringExtra("callId"));
			}
			else
			{
				VoXIPService.HangupNative(intent.getStringExtra("callId"));			
			}
			break;
		case VoXIP_REJECT:
			// A missing rejectReason extra is passed as 0.
			int rejectReason = intent.getIntExtra("rejectReason", 0);
			VoXIPService.RejectNative(intent.getStringExtra("callId"), rejectReason);
			break;
		case VoXIP_SETMUTE:
			VoXIPService.SetMuteNative(intent.getStringExtra("callId"));
			break;
		case VoXIP_DTMF:
			service.sendDtmf(intent);
			break;
		case VoXIP_TRANSFER_CALL:
			VoXIPService.TransferCallNative(intent.getStringExtra("callId"), intent.getStringExtra("TransferNumber"));
			break;
		case VoXIP_MERGED_CALL_ENABLE:
			VoXIPService.SetMergedCallEnabledNative(intent.getStringExtra("callId"), intent.getBooleanExtra("MergedCallEnable", false));
			break;
		case VoXIP_AUDIOEARPIECE:
			// The router and native media get the same route number so both agree; for example,
			// the speaker action passes 1 to each.
			VoXIPService.audioRouter.setAudioRoute(0);
			VoXIPService.SetMediaNative(0);
			
			break;
		case VoXIP_AUDIOSPEAKER:
			VoXIPService.audioRouter.setAudioRoute(1);
			VoXIPService.SetMediaNative(1);
			break;
		case VoXIP_AUDIOBLUETOOTH:
			VoXIPService.audioRouter.setAudioRoute(2);
			VoXIPService.SetMediaNative(2);
			break;
		case VoXIP_START_FOREGROUND:
			service.startForegroundMode();
			break;
		case VoXIP_STOP_FOREGROUND:
			service.stopForegroundMode();
			break;
		case VoXIP_SETDISPLAYNAME:
			service.setDisplayName(intent);
			break;
		case VoXIP_MOVE_CALL_TO_UI_FRONT:
			VoXIPService.MoveCallToUIFrontNative(intent.getStringExtra("callId"),
					intent.getBooleanExtra("isInFront", true)
					);
			break;
		case VoXIP_VIDEO_SET_ENV_PARAM:
			service.setVideoEnvironmentParams(intent);
			break;
		case VoXIP_VIDEO_STATE_CHANGE:
			service.changeVideoState(intent);
			break;
		case VoXIP_VIDEO_CHANGE_CAMERA:
			service.changeCamera(intent);
			break;
		case VoXIP_VIDEO_CAMERA_ORIENTATION_CHANGED:
			service.onCameraOrientationChanged(intent);
			break;
		case VoXIP_HOLD:
			VoXIPService.HoldNative(intent.getStringExtra("callId"), intent.getBooleanExtra("hold", false));
			break;
		case VoXIP_GET_VIDEO_CALL_QUALITY:
			VoXIPService.GetVideoQualityNative(intent.getStringExtra("callId"));
			break;
		case VoXIP_SET_CALL_TIMEOUT:
			// Missing extras default to 999999 for secondsLeft and 0 for alertSeconds.
			VoXIPService.SetCallTimoutAlertNative(intent.getStringExtra("callId"), 
					intent.getIntExtra("secondsLeft", 999999),
					intent.getIntExtra("alertSeconds", 0));
			break;
		case VoXIP_GET_CALL_QUALITY:
			VoXIPService.GetQualityNative(intent.getStringExtra("callId"));
			break;
		case VoXIP_UPDATE_SIP_SERVER:
			service.updateSipServer(intent);
			break;
		case VoXIP_GO_TO_BACKGROUND:
			// Going to background reports resigned-active and then background; going to foreground
			// reports foreground and then active, in the reverse order.
			service.applicationStateObserver.UpdateObserver(VoXIPDefaults$VxApplicationState.VXAS_RESIGNED_ACTIVE.value());
			service.applicationStateObserver.UpdateObserver(VoXIPDefaults$VxApplicationState.VXAS_BACKGROUND.value());
			break;
		case VoXIP_GO_TO_FOREGROUND:
			service.applicationStateObserver.UpdateObserver(VoXIPDefaults$VxApplicationState.VXAS_FORGROUND.value());
			service.applicationStateObserver.UpdateObserver(VoXIPDefaults$VxApplicationState.VXAS_ACTIVE.value());
			break;
		case VoXIP_DESTROY:
			service.destroyVoXIP();
			break;
		default:
			VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver", "unknown action: " + Action, false);
			break;           
		}
		
	}
	
}
