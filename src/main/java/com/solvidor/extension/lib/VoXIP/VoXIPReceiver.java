package com.solvidor.extension.lib.VoXIP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.api.account.SIPData;
import com.solvidor.components.InCallForegroundService;
import com.solvidor.extension.lib.Activities.IncomingCall;
import com.solvidor.extension.lib.Activities.Rating;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.DateTimeUtils;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import app.call.MediaManager;
import app.call.VoXIPAPIProxy;
import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import app.resources.ContactLookup;
import app.resources.SoundIds;
import preferences.PreferencesProvider;
import settings.AppSettings;

/**
 * The app-wide receiver of the engine's events, registered once by VoXIPAPIProxy. It registers
 * with the SIP data when the engine is ready, keeps RecentCallsManager.activeCall in step with the
 * call, runs the incoming-call flow, writes incoming calls to recents and drives the tones, the
 * in-call service and the flags the screens observe. Events arrive on the main thread.
 */
public class VoXIPReceiver extends BroadcastReceiver {
	private static boolean readyToRegister = false;
	private static boolean registered = false;
	private static final List<String> hiddenCallerIds = Arrays.asList("anonymous", "blocked", "out of area", "p",
			"private", "restricted", "unavailable", "unknown", "u", "name unavailable");

	/**
	 * True from the first active call to the end of the last one.
	 */
	public static final MutableLiveData<Boolean> inCallState = new MutableLiveData<>(false);
	/**
	 * The same flag as inCallState.
	 */
	public static final MutableLiveData<Boolean> callModeState = inCallState;
	/**
	 * True while the engine has an active call; false stops InCallForegroundService.
	 */
	public static final MutableLiveData<Boolean> hasVoxipActivity = new MutableLiveData<>();
	/**
	 * Set to true each time the active call gets its contact.
	 */
	public static final MutableLiveData<Boolean> hasContactChangeActivity = new MutableLiveData<>();
	public static final MutableLiveData<Boolean> isProximityNear = new MutableLiveData<>();

	/**
	 * Hold state of the active call that CallSession has no field for.
	 */
	private boolean remoteHold;
	private boolean gsmHold;
	private boolean resumeAfterGsm;

	/**
	 * Compared case-insensitively against the fixed list. A null number never matches.
	 */
	public static boolean isHiddenNumber(String number) {

		for (String entry : hiddenCallerIds) {
			if (entry.equalsIgnoreCase(number)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A restricted number is a hidden one.
	 */
	public static boolean isRestrictedNumber(String number) {
		return isHiddenNumber(number);
	}

	/**
	 * Lets the next ReadyToRegister and Registered events start their work again.
	 */
	public static void resetRegistrationFlags() {
		readyToRegister = false;
		registered = false;
	}

	/**
	 * For after the engine was stopped: the next engine start registers again, and no call is on.
	 */
	public static void reset() {
		resetRegistrationFlags();
		inCallState.setValue(false);
	}

	private void logIntentExtras(Intent intent, eVoipState state){
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Set<String> keys = bundle.keySet();
		for(String key : keys){
			Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPReceiver.printIntent: %1$s   %2$-5s - %3$s", state.name() ,key,bundle.get(key));
		}
	}

	public static class ParsedMessage {
		public String param = null;
		public JSONObject json = null;
		public String callId = null;
		/**
		 * The active call, only when the message is about it.
		 */
		public CallSession call = null;
		public boolean isCurrent = false;
		public boolean isStateParam = false;
	}

	/**
	 * The message's JSON payload and the number (CID) of the call it is about.
	 */
	public static class EventData {
		public JSONObject payload = null;
		public String number = null;
	}

	/**
	 * CID is required. If it is missing or the data is not JSON, nothing but the JSON object may
	 * be set. The message is about the current call only when CID equals
	 * RecentCallsManager.activeCall.number.
	 */
	public static ParsedMessage parse(String data){
		ParsedMessage result = new ParsedMessage();

		if (data != null && !data.isEmpty()) {
			try {
				result.json = new JSONObject(data);
				result.callId = result.json.getString("CID");

				if (RecentCallsManager.activeCall != null && result.callId.equals(RecentCallsManager.activeCall.number)) {
					result.call = RecentCallsManager.activeCall;
					result.isCurrent = true;
				}
				else {
					Logger.get().warn(ILogger.eTag.VoXIP, "VoXIPReceiver.parse No call object for call ID:" + result.callId);
				}

				// "Param" is optional
				result.param = result.json.optString("Param", null);

				// True only when Param is present and equals "state", ignoring case.
				result.isStateParam = result.param != null && result.param.equalsIgnoreCase("state");
			} catch (JSONException ignored) {
			}
		}

		return result;
	}

	public static EventData parseEventData(String data) {
		ParsedMessage message = parse(data);
		EventData result = new EventData();
		result.payload = message.json;
		result.number = message.callId;
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		eVoipState state = eVoipState.getState(intent.getIntExtra("msg", -1));
		String data = intent.getStringExtra("data");
		Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPReceiver.onReceive: %1$s", state.toString());
		logIntentExtras(intent, state);

		Context appContext = context.getApplicationContext();
		VoXIPAPIProxy proxy = VoXIPAPIProxy.getInstance();
		ParsedMessage message = parse(data);

		String param = message.param;
		JSONObject json = message.json;
		CallSession activeCall = message.call;
		boolean isStateParam = message.isStateParam;

		switch (state) {
			case RegState_ReadyToRegister:
				if (!readyToRegister) {
					Logger.get().info(ILogger.eTag.TIMER, "VoXIP Initialization and Registration: Init done, Ready to register. Time - %1$s", DateTimeUtils.getElapsedTime(proxy.startedAt, new Date()));
					SIPData sip = AccountManager.getInstance().getSipData();
					proxy.register(sip.getProxyServer(), sip.getProxyPort(), sip.getUserId(), sip.getPassword());
					readyToRegister = true;
				}
				break;
			case RegState_Registered:
				// registered is set only while the init time is still known, and the time is
				// cleared once its elapsed time is logged.
				if (proxy.startedAt != null && !registered) {
					registered = true;
					Logger.get().info(ILogger.eTag.TIMER, "VoXIP Initialization and Registration: Registered. Time - %1$s", DateTimeUtils.getElapsedTime(proxy.startedAt, new Date()));
					proxy.startedAt = null;
				}
				break;
			case CallState_Confirmed:
				if (activeCall != null) {
					MediaManager.onCallConfirmed(false, proxy.getAudioRoute());
				}
				break;
			case DeviceState_HeadsetChange:
				// The first argument is true for any data other than the string "0".
				MediaManager.onHeadsetChange(!data.equals("0"), false, proxy.getAudioRoute());
				break;
			case Proximity_On:
			case Proximity_Off:
				isProximityNear.setValue(state == eVoipState.Proximity_On);
				break;
			case CallState_No_Calls:
				inCallState.setValue(false);
			// CallState_No_Calls falls through, so both states end the engine's call activity.
			case CallState_No_Active_Calls:
				hasVoxipActivity.setValue(false);
				// An ended call was kept until now, so the screens could still match its end event.
				if (RecentCallsManager.activeCall != null && RecentCallsManager.activeCall.ended) {
					RecentCallsManager.activeCall = null;
				}
				break;
			case CallState_First_Active_Calls:
				inCallState.setValue(true);
				hasVoxipActivity.setValue(true);
				InCallForegroundService.start(context);
				break;
			case CallState_AlertIncoming:
			case CallState_AlertIncomingOffnet:
				onAlertIncoming(appContext, json);
				// A Turnaround call type selects the turnaround ringtone; otherwise 0 is passed.
				MediaManager.onCallIncoming(false, false, isTurnaround(json) ? SoundIds.turnaround_ringtone : 0, appContext);
				break;
			case CallState_ConnectedVoiceMail:
			case CallState_Connected:
				if (activeCall != null) {
					// Keep the previous remote-hold flag before all hold flags are cleared, so
					// onCallConnected can still be told the call was on remote hold.
					boolean wasRemoteHold = remoteHold;
					gsmHold = false;
					activeCall.onHold = false;
					remoteHold = false;
					activeCall.state = eVoipState.CallState_Connected;
					RecentCallsManager.getInstance(appContext).stopRefresh();
					MediaManager.onCallConnected(param, false, false, wasRemoteHold, proxy.getAudioRoute(), appContext);
					// Connected comes again on resume and on replays; the call starts only once.
					if (!activeCall.hasStarted()){
						activeCall.markStarted();
						activeCall.answered = true;
					}
				}
				break;
			case CallState_Ringing:
			case CallState_In_Progress:
				if (activeCall != null) {
					activeCall.state = eVoipState.CallState_In_Progress;
					// The engine made progress, so the call-setup timeout no longer applies.
					RecentCallsManager.getInstance(appContext).stopRefresh();
					try {
						// Param is read strictly here. If it is missing, the error is logged and
						// no notification is sent.
						param = json.getString("Param");
						MediaManager.onCallInProgress(param, false, proxy.getAudioRoute());
					} catch (JSONException ex) {
						Logger.get().error(ILogger.eTag.VoXIP, "VoXIPReceiver, JSONException:" + ex.getMessage());
					}
				}
				break;
			case MessageState_NewMessage:
				RecentCallsManager.getInstance(appContext).fetchMissedCallsFromServer();
				break;
			case CallState_RemoteHold:
				if (activeCall != null) {
					// A "state" Param updates the hold flags without raising a remote-hold
					// notification.
					if (!isStateParam && (param != null && param.equalsIgnoreCase("localUnhold"))) activeCall.onHold = false;
					remoteHold = true;
					if (!isStateParam) MediaManager.onCallRemoteHold();
				}
				break;
			case CallState_OnHold:
				if (activeCall != null) {
					if (!isStateParam && (param != null && param.equalsIgnoreCase("remoteUnhold")))
						remoteHold = false;
					activeCall.onHold = true;
					MediaManager.onCallOnHold(false, true, remoteHold);
				}
				break;
			case CallState_OnHold_GSM:
				if (activeCall != null) {
					boolean wasOnHold = activeCall.onHold;
					activeCall.onHold = true;
					// Record whether to resume only on the first GSM hold, so repeated GSM hold
					// events cannot overwrite it.
					if (!gsmHold) {
						gsmHold = true;
						resumeAfterGsm = !wasOnHold;
					}
				}
				break;
			case CallState_GSM_End:
				if (activeCall != null && gsmHold) {
					gsmHold = false;
					Logger.get().debug(ILogger.eTag.VoXIP, "VoXIPReceiver.CallState_GSM_End: ActiveId:" + activeCall.number);
					// Resume only a connected call that was the active one when GSM hold
					// began. The flag is cleared either way.
					if (activeCall.hasStarted() && resumeAfterGsm) {
						proxy.updateHoldStatus(false, activeCall.number, false);
					}
					resumeAfterGsm = false;
				}
				break;
			case CallState_RingtoneChange:
				// Ringtone changes are passed on only while no call is active.
				if (RecentCallsManager.activeCall == null) {
					MediaManager.onRingtoneChange(param);
				}
				break;
			case CallState_Inactive:
			case CallState_Idle:
			case CallState_Idle_NotAuth:
			case CallState_Idle_NotReg:
			case CallState_Idle_Busy:
			case CallState_Idle_WrongDest:
			case CallState_Idle_NoAnswer:
			case CallState_Idle_General:
			case CallState_Idle_GSM:
			case CallState_Idle_NoBalance:
			case CallState_Idle_NoPlan:
				if (activeCall == null) {
					break;
				}
				onCallEnded(appContext, activeCall, state);
				MediaManager.onCallIdle(state == eVoipState.CallState_Idle_Busy, true, false, false, appContext);
				break;
			case DeviceState_CriticalFailure:
				// The engine is stopped and started again off the main thread, since stopping
				// waits for it. The registration flags are cleared between the two, so the ready
				// and registered events after the restart are acted on again.
				new Thread(() -> {
					proxy.stopService();
					resetRegistrationFlags();
					proxy.startVoXIP(null, null);
				}).start();
				break;
			case VoXIPState_NotInitialized:
				proxy.onVoxipInitializationChanged(false);
				break;
			case VoXIPState_Initialized:
				proxy.onVoxipInitializationChanged(true);
				break;
			default:
				break;
		}
	}

	private static boolean isTurnaround(JSONObject json) {
		// optString yields an empty string when CallType is absent, so such a call is not a
		// turnaround.
		return "Turnaround".equalsIgnoreCase(json.optString("CallType"));
	}

	/**
	 * Ends the call: a connected call may bring up the rating prompt, and an incoming call goes
	 * to recents, as a missed call unless it was answered. The call stays active, marked ended,
	 * until no call is left, so the screens can still match its end events; the call mode ends
	 * now, so no screen that starts meanwhile takes it for a call in progress.
	 */
	private void onCallEnded(Context context, CallSession activeCall, eVoipState state) {
		boolean callWasActive = activeCall.hasStarted();
		activeCall.state = state;
		activeCall.ended = true;
		activeCall.markEnded();
		inCallState.setValue(false);
		remoteHold = gsmHold = resumeAfterGsm = false;

		AppSettings ratingMgr = AppSettings.getInstance();
		boolean shouldShowRatingPopup = ratingMgr.shouldShowRating();
		Logger.get().debug(ILogger.eTag.VoXIP, "Rating - shouldShowRatingPopup: " + shouldShowRatingPopup);
		if (shouldShowRatingPopup && callWasActive) {
			int goodCallsCounter = ratingMgr.getGoodCallsCounter();
			int displayPopupCounter = ratingMgr.getDisplayPopupCounter();
			long callDuration = activeCall.getDuration();
			boolean isGoodQuality = ratingMgr.isCallMonitoring();
			Logger.get().debug(ILogger.eTag.VoXIP, "Rating - goodCallsCounter: " + goodCallsCounter);
			Logger.get().debug(ILogger.eTag.VoXIP, "Rating - displayPopupCounter: " + displayPopupCounter);
			Logger.get().debug(ILogger.eTag.VoXIP, "Rating - callDuration: " + callDuration);
			Logger.get().debug(ILogger.eTag.VoXIP, "Rating - isGoodQuality: " + isGoodQuality);
			// Display popup only if user is on a good call and did not hang up too soon
			int minCallDuration = 60 * (PreferencesProvider.getInstance().values().getInt("RATER_QUALITY_CALL_DURATION", 5));
			if (isGoodQuality && callDuration > minCallDuration) {
				goodCallsCounter++;
				ratingMgr.setGoodCallsCounter(goodCallsCounter);
				// Every third good call shows the rating popup and restarts the count. The
				// second display turns the popup off for good: good calls 3 and 6 show it,
				// and nothing after that does.
				if (goodCallsCounter >= 3) {
					displayPopupCounter++;
					ratingMgr.setDisplayPopupCounter(displayPopupCounter);
					if (displayPopupCounter >= 2) {
						ratingMgr.setShouldShowRating(false);
					}
					ratingMgr.setGoodCallsCounter(0);
					Rating.launch(context);
					Logger.get().debug(ILogger.eTag.VoXIP, "Rating - showing popup");
				}
				Logger.get().debug(ILogger.eTag.VoXIP, "Rating - updated goodCallsCounter: " + goodCallsCounter);
				Logger.get().debug(ILogger.eTag.VoXIP, "Rating - updated displayPopupCounter: " + displayPopupCounter);
			}
		}

		// Incoming call ended: update the recents history
		if (activeCall.isIncoming()) {
			if (!activeCall.answered) {
				activeCall.callType = CallType.Missed_Call;
			}
			RecentCallsManager.getInstance(context).commitNewCall();
			// Sent so listeners can reload the recents list.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_RECENTS_CHANGED"));
		}
	}

	/**
	 * Makes the ringing call the active one, with the caller's contact, and shows the incoming
	 * call screen unless the in-call service already shows the call.
	 */
	private static void onAlertIncoming(Context context, JSONObject json) {
		String voipId = json.optString("VID");
		String displayName = json.optString("DisplayName");
		String callId = json.optString("CID");
		boolean turnaround = isTurnaround(json);
		String callerNumber;
		// The VID is the caller's number when the display name is not one. For example, display
		// name "Front Desk" with VID "12345" gives "+12345" after the step below.
		if ((StringUtils.isNullOrEmpty(displayName) || !Utils.isPhoneNumber(displayName)) && Utils.isPhoneNumber(voipId)) {
			callerNumber = voipId;
		} else {
			callerNumber = displayName;
		}
		// Add a plus sign before a phone number if it doesn't have one
		if (!StringUtils.isNullOrEmpty(callerNumber) && !callerNumber.startsWith("+")) {
			if (Utils.isPhoneNumber(callerNumber)) {
				callerNumber = "+" + callerNumber;
			}
		}

		ContactLookup.ContactDetails callerObj = ContactLookup.fromNumber(context, callerNumber);

		// Contact not found: build one from the call data
		if (callerObj == null) {
			if (isHiddenNumber(callerNumber)) {
				// A VID with or without a leading "+" is used in place of a hidden caller ID.
				// Anything else is shown as the localized BLOCKED text.
				if (Utils.isPhoneNumber(voipId)) {
					callerNumber = voipId;
				} else {
					callerNumber = Stringer.get().getString("BLOCKED");
				}
			}

			// An empty display name is contained in any string, so it is also replaced with the
			// UNKNOWN text.
			if (callerNumber.contains(displayName) || isHiddenNumber(displayName)) {
				displayName = Stringer.get().getString("UNKNOWN");
			}

			callerObj = new ContactLookup.ContactDetails(displayName, callerNumber, "", "");
		}
		callerObj.turnaround = turnaround;
		RecentCallsManager.getInstance(context).createNewCall(callId, turnaround ? CallType.Incoming_Turnaround : CallType.Incoming_Call,
				callerObj.number, callerObj.displayName, callerObj.lookupKey, callerObj.typeLabel);
		RecentCallsManager.activeCall.contactRef = callerObj;
		hasContactChangeActivity.setValue(true);
		// The incoming-call screen is opened only when the in-call foreground service is not
		// already running.
		if (!InCallForegroundService.isRunning()) {
			IncomingCall.launch(context);
		}
	}
}
