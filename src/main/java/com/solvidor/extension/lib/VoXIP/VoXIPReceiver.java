package com.solvidor.extension.lib.VoXIP;

import android.arch.lifecycle.l;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.account.AccountStore;
import com.solvidor.api.account.SIPData;
import com.solvidor.components.InCallForegroundService;
import com.solvidor.extension.lib.Activities.IncomingCall;
import com.solvidor.extension.lib.Activities.Rating;
import com.solvidor.extension.lib.ContactLookup;
import com.solvidor.extension.lib.R;
import com.solvidor.extension.lib.calls.CallHistory;
import com.solvidor.extension.lib.calls.CallSession;
import com.solvidor.extension.lib.calls.CallType;
import com.solvidor.extension.lib.operations.tracking.OperationTracker;
import com.solvidor.extension.lib.rating.RatingPreferences;
import com.solvidor.infrastructure.config.ConfigManager;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.AppLogger.Category;
import com.solvidor.infrastructure.logging.LogProvider;
import com.solvidor.infrastructure.telemetry.TelemetryClient;
import com.solvidor.infrastructure.telemetry.TelemetryManager;
import com.solvidor.infrastructure.util.BackgroundTask;
import com.solvidor.infrastructure.util.CommonUtils;
import com.solvidor.infrastructure.util.TextHelper;
import com.solvidor.infrastructure.util.TimeHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoXIPReceiver extends BroadcastReceiver {
	private static boolean readyToRegister = false;
	private static boolean registered = false;
	private static final List<String> hiddenCallerIds = Arrays.asList("anonymous", "blocked", "out of area", "p",
			"private", "restricted", "unavailable", "unknown", "u", "name unavailable");

	public static final l<Boolean> inCallState = new l<>();
	public static final l<ContactLookup.Contact> incomingCallData = new l<ContactLookup.Contact>();
	public static final l<Boolean> earpieceState = new l<Boolean>();

	private boolean earpieceOn = false;
	private boolean callWasActive;

	private BackgroundTask<Void,Void,Void> alertIncomingTask = null;

	static {
		inCallState.b(false);
	}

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
	 * Lets the next ReadyToRegister and Registered events start their background work again.
	 */
	public static void resetRegistrationFlags() {
		readyToRegister = false;
		registered = false;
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
			LogProvider.getLogger().debug(Category.VoXIP, "VoXIPReceiver.printIntent: %1$s   %2$-5s - %3$s", state.name() ,key,bundle.get(key));
		}
	}

	public static class CallInfo{
		public String param = null;
		public JSONObject json = null;
		public String callId = null;
		public CallSession activeCall = null;
		public boolean isActiveCallMatch = false;
		public boolean hasInput = true;
		public boolean isStateParam = false;
		public boolean hasPendingAction = false;
	}

	/**
	 * CID is required. If it is missing or the data is not JSON, hasInput is false. The JSON
	 * object may still be set when CID alone is missing. The result matches the active call only
	 * when CID equals CallHistory.activeCall.id.
	 */
	public static CallInfo parseCallData(String data){
		CallInfo result = new CallInfo();
		String param = null;
		JSONObject json = null;
		String callId = null;
		CallSession activeCall = null;
		boolean isActiveCallMatch = false;
		boolean hasInput = true;
		boolean isStateParam = false;

		if (data != null && !data.isEmpty()) {
			try {
				json = new JSONObject(data);
				callId = json.getString("CID");

				if (CallHistory.activeCall != null && callId.equals(CallHistory.activeCall.id)) {
					activeCall = CallHistory.activeCall;
					isActiveCallMatch = true;
				}
				else {
					LogProvider.getLogger().warn(Category.VoXIP, "VoXIPReceiveService.onStartCommand No call object for call ID:" + callId);
				}

				// "Param" is optional
				try {
					param = json.getString("Param");
				} catch (JSONException ignored) {
				}

				// True only when Param is present and equals "state", ignoring case.
				isStateParam = param != null && param.equalsIgnoreCase("state");
			} catch (JSONException ignored) {
				hasInput = false;
			}
		}
		else {
			hasInput = false;
		}

		result.param = param;
		result.json = json;
		result.callId = callId;
		result.activeCall = activeCall;
		result.isActiveCallMatch = isActiveCallMatch;
		result.hasInput = hasInput;
		result.isStateParam = isStateParam;

		return result;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		RatingPreferences ratingMgr = RatingPreferences.getInstance();
		eVoipState state = eVoipState.getState(intent.getIntExtra("msg", -1));
		String data = intent.getStringExtra("data");
		LogProvider.getLogger().debug(Category.VoXIP, "VoXIPReceiver.onStartCommand: %1$s", state.toString());
		logIntentExtras(intent, state);

		CallInfo callInfo = parseCallData(data);

		String param = callInfo.param;
		JSONObject json = callInfo.json;
		String callId = callInfo.callId;
		CallSession activeCall = callInfo.activeCall;
		boolean isActiveCallMatch = callInfo.isActiveCallMatch;
		boolean isStateParam = callInfo.isStateParam;
		boolean hasPendingAction = callInfo.hasPendingAction;

		switch (state) {
			case RegState_ReadyToRegister:
				// These flags are set by the background task, so the same check is repeated there.
				if (!readyToRegister) {
					new AlertTask(state, data, json, context.getApplicationContext()).start();
				}
				break;
			case RegState_Registered:
				if (!registered) {
					new AlertTask(state, data, json, context.getApplicationContext()).start();
				}
				break;
			case CallState_Confirmed:
				if (activeCall != null && isActiveCallMatch) {
					CallEvents.notifyConfirmed(false, VoXIPManager.getInstance().getCallListener());
				}
				break;
			case CallState_EarpieceOn:
				earpieceOn = true;
				// Passes true only while there is an active call.
				earpieceState.b(CallHistory.activeCall != null);
				break;
			case CallState_BluetoothOn:
			case CallState_SpeakerOn:
				earpieceOn = false;
				earpieceState.b(false);
				break;
			case DeviceState_HeadsetChange:
				// The first argument is true for any data other than the string "0".
				CallEvents.notifyHeadsetChange(!data.equals("0"), false, VoXIPManager.getInstance().getCallListener());
				break;
			case CallState_No_Calls:
				inCallState.b(false);
			// CallState_No_Calls falls through, so both states end in onNoActiveCalls.
			case CallState_No_Active_Calls:
				VoXIPManager.getInstance().onNoActiveCalls();
				break;
			case CallState_First_Active_Calls:
				inCallState.b(true);
				VoXIPManager.getInstance().onFirstActiveCall();
				InCallForegroundService.start(context);
				break;
			case CallState_AlertIncoming:
			case CallState_AlertIncomingOffnet:
                this.alertIncomingTask = new AlertTask(state, data, json, context.getApplicationContext());
				this.alertIncomingTask.start();
				// A Turnaround call type selects the turnaround ringtone; otherwise 0 is passed.
				CallEvents.notifyIncomingCall(false, false, isTurnaround(json) ? R.raw.turnaround_ringtone : 0, context.getApplicationContext());
				break;
			case CallState_Hangup:
				VoXIPManager.onHangup();
				break;
			case CallState_NewCallBegan:
				earpieceState.a(earpieceOn);
				break;
			case CallState_ConnectedVoiceMail:
			case CallState_Connected:
				incomingCallData.a(null);
				earpieceState.a(earpieceOn);
				if (activeCall != null) {
					callWasActive = false;
					VoXIPManager.onCallConnected();
					// Keep the previous remote-hold flag before all hold flags are cleared, so
					// notifyConnected can still be told the call was on remote hold.
					boolean remoteHold = activeCall.remoteHold;
					activeCall.gsmHold = false;
					activeCall.localHold = false;
					activeCall.remoteHold = false;
					if (isActiveCallMatch) {
						CallEvents.notifyConnected(param, false, hasPendingAction, remoteHold, VoXIPManager.getInstance().getCallListener(), context.getApplicationContext());
						// Only a plain connection starts the background task. A voicemail
						// connection does not.
						if (state == eVoipState.CallState_Connected) {
                            new AlertTask(state, data, json, context.getApplicationContext()).start();
                        }
					}
					if (!activeCall.isConnected()){
						activeCall.setConnected();
					}
				}
				break;
			case CallState_Ringing:
			case CallState_In_Progress:
				if (activeCall != null && isActiveCallMatch) {
					try {
						// Param is read strictly here. If it is missing, the error is logged and
						// neither notification is sent.
						param = json.getString("Param");
						if (state == eVoipState.CallState_In_Progress)
							CallEvents.notifyInProgress(param, false, VoXIPManager.getInstance().getCallListener());
						else
							CallEvents.notifyRinging(param, false, VoXIPManager.getInstance().getCallListener());
					} catch (JSONException ex) {
						LogProvider.getLogger().error(Category.VoXIP, "InCall:MessagesReceiver, JSONException:" + ex.getMessage());
					}
				}
				break;
			case MessageState_NewMessage:
				new CallHistory(context).onNewMessage();
				break;
			case MessageState_SendArsMessage:
				String ars = intent.getStringExtra("data");
				TelemetryManager.getInstance().send(TelemetryClient.Channel.VoxipTelemetry, ars);
				break;
			case CallState_RemoteHold:
				if (activeCall != null) {
					// A "state" Param updates the hold flags without raising a remote-hold
					// notification.
					if (!isStateParam && (param != null && param.equalsIgnoreCase("localUnhold"))) activeCall.localHold = false;
					activeCall.remoteHold = true;
					if (isActiveCallMatch && !isStateParam) CallEvents.notifyRemoteHold();
				}
				break;
			case CallState_OnHold:
				if (activeCall != null) {
					if (!isStateParam && (param != null && param.equalsIgnoreCase("remoteUnhold")))
						activeCall.remoteHold = false;
					activeCall.localHold = true;
					CallEvents.notifyOnHold(hasPendingAction, isActiveCallMatch, CallHistory.activeCall != null && CallHistory.activeCall.remoteHold);
				}
				break;
			case CallState_OnHold_GSM:
				if (activeCall != null) {
					activeCall.localHold = true;
					// Record whether to resume only on the first GSM hold, so repeated GSM hold
					// events cannot overwrite it.
					if (!activeCall.gsmHold) {
						activeCall.gsmHold = true;
						activeCall.resumeAfterGsm = isActiveCallMatch;
					}
				}
				break;
			case CallState_GSM_End:
				if (activeCall != null && activeCall.gsmHold) {
					activeCall.gsmHold = false;
					if (isActiveCallMatch) {
						LogProvider.getLogger().debug(Category.VoXIP, "VoXIPReceiver.CallState_GSM_End: ActiveId:" + activeCall.id);
						// Resume only a connected call that was the active one when GSM hold
						// began. The flag is cleared either way.
						if (activeCall.isConnected() && activeCall.resumeAfterGsm) {
							VoXIPManager.getInstance().selectCall(callId, true);
							VoXIPManager.getInstance().setHold(false, activeCall.id, false);
						}
					}
					activeCall.resumeAfterGsm = false;
				}
				break;
			case CallState_RingtoneChange:
				// Ringtone changes are passed on only while no call is active.
				if (CallHistory.activeCall == null) {
					CallEvents.notifyRingtoneChange(param);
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
				incomingCallData.a(null);
				earpieceOn = false;
				earpieceState.a(false);
				if (alertIncomingTask != null) {
					LogProvider.getLogger().debug(Category.VoXIP, "VoXIPReceiver.onStartCommand: CallState_Idle* - waiting for AlertIncoming Async Task");
					try {
						// Wait for the AlertIncoming background work to finish before handling the
						// end of the call, so the missed-call entry and the pending-incoming flag
						// it sets are in place first.
						alertIncomingTask.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					alertIncomingTask = null;

					LogProvider.getLogger().debug(Category.VoXIP, "VoXIPReceiver.onStartCommand: CallState_Idle* - after waiting for AlertIncoming Async Task");
					// Parse again because parseCallData reads CallHistory.activeCall, which may
					// have changed while the background task ran.
					callInfo = parseCallData(data);
					param = callInfo.param;
					json = callInfo.json;
					callId = callInfo.callId;
					activeCall = callInfo.activeCall;
					isActiveCallMatch = callInfo.isActiveCallMatch;
					isStateParam = callInfo.isStateParam;
					hasPendingAction = callInfo.hasPendingAction;
				}
				if (activeCall == null) {
					break;
				}
				if (activeCall != null){
					if (state == eVoipState.CallState_Idle_WrongDest) activeCall.wrongDestination = true;
					activeCall.ended = true;
					if (activeCall.isConnected()){
						callWasActive = true;
						activeCall.setDisconnected();
					}
				}

				boolean shouldShowRatingPopup = ratingMgr.shouldShowRatingPopup();
				LogProvider.getLogger().debug(Category.VoXIP, "Rating - shouldShowRatingPopup: " + shouldShowRatingPopup);
				if (shouldShowRatingPopup && CallHistory.activeCall != null) {
					int goodCallsCounter = ratingMgr.getGoodCallsCounter();
					int displayPopupCounter = ratingMgr.getDisplayPopupCounter();
					long callDuration = CallHistory.activeCall.getDuration();
					boolean isGoodQuality = ratingMgr.isGoodQuality();
					LogProvider.getLogger().debug(Category.VoXIP, "Rating - goodCallsCounter: " + goodCallsCounter);
					LogProvider.getLogger().debug(Category.VoXIP, "Rating - displayPopupCounter: " + displayPopupCounter);
					LogProvider.getLogger().debug(Category.VoXIP, "Rating - callDuration: " + callDuration);
					LogProvider.getLogger().debug(Category.VoXIP, "Rating - isGoodQuality: " + isGoodQuality);
					// Display popup only if user is on a good call and did not hang up too soon
                    int minCallDuration = 60 * (ConfigManager.getInstance().getSettings().getInt("RATER_QUALITY_CALL_DURATION", 5));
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
								ratingMgr.setShouldShowRatingPopup(false);
							}
							ratingMgr.setGoodCallsCounter(0);
							Rating.start(context.getApplicationContext());
							LogProvider.getLogger().debug(Category.VoXIP, "Rating - showing popup");
						}
						LogProvider.getLogger().debug(Category.VoXIP, "Rating - updated goodCallsCounter: " + goodCallsCounter);
						LogProvider.getLogger().debug(Category.VoXIP, "Rating - updated displayPopupCounter: " + displayPopupCounter);
					}
				}
				CallEvents.notifyCallEnded(state == eVoipState.CallState_Idle_Busy || state == eVoipState.CallState_Idle_Video_Busy, isActiveCallMatch, hasPendingAction, false, context.getApplicationContext());
				VoXIPManager.getInstance().onNoActiveCalls();
				// Incoming call ended: update the recents history
				if (CallHistory.activeCall != null && (CallHistory.activeCall.type == CallType.Incoming_Call || CallHistory.activeCall.type == CallType.Incoming_Turnaround)) {
					new RecentsTask(context.getApplicationContext()).start();
				}
				else {
					CallHistory.activeCall = null;
				}
				CallHistory.incomingCallPending = false;
				break;
			case DeviceState_CriticalFailure:
				new AlertTask(state, data, json, context.getApplicationContext()).start();
				break;
			case VoXIPState_NotInitialized:
				VoXIPManager.getInstance().setInitialized(false);
				break;
			case VoXIPState_Initialized:
				VoXIPManager.getInstance().setInitialized(true);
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

	private class AlertTask extends BackgroundTask<Void, Void, Void> {
		Context context;
		eVoipState state = null;
		String rawJson = null;
		JSONObject json = null;

		public AlertTask(eVoipState state,
                         String rawJson,
                         JSONObject json,
                         Context context) {
			this.state = state;
			this.rawJson = rawJson;
			this.json = json;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			switch (state) {
				case RegState_ReadyToRegister:
					if (!readyToRegister){
						// readyToRegister is set only here, after register() has been called with
						// the stored SIP data.
						if (VoXIPManager.getInstance().initStartTime != null) LogProvider.getLogger().info(Category.TIMER, "VoXIP Initialization and Registration: Init done, Ready to register. Time - %1$s", TimeHelper.elapsed(VoXIPManager.getInstance().initStartTime, new Date()));
						SIPData sip = AccountStore.getInstance().getSipData();
						VoXIPManager.getInstance().register(sip.getUserName(), sip.getPassword(), sip.getDomain(), sip.getProxy());
						readyToRegister = true;
					}
					break;
				case RegState_Registered:
					// registered is set only while the init timer is still running, and the timer
					// is cleared once its elapsed time is logged.
					if (VoXIPManager.getInstance().initStartTime != null && !registered) {
						registered = true;
						LogProvider.getLogger().info(Category.TIMER, "VoXIP Initialization and Registration: Registered. Time - %1$s", TimeHelper.elapsed(VoXIPManager.getInstance().initStartTime, new Date()));
						VoXIPManager.getInstance().initStartTime = null;
					}
					break;
				case DeviceState_CriticalFailure:
					// Clear the registration flags between reset and start, so the ready and
					// registered events after the restart are acted on again.
					VoXIPManager.getInstance().reset();
					resetRegistrationFlags();
					VoXIPManager.getInstance().start(null, null);
					break;
				case CallState_Connected:
					LogProvider.getLogger().error("ProcessTask CallState_Connected: json" + rawJson);
					try {
						String param = "";
						if (!json.isNull("Param")){
							param = json.getString("Param");
						}
						String callId = json.getString("CID");
					}
					catch (JSONException e) {
					}
					break;
				case CallState_AlertIncoming:
				case CallState_AlertIncomingOffnet: {
					String callerNumber = "";
					String voipId = "";
					String displayName = "";
					String callId = null;
					boolean turnaround = false;
					try {
						LogProvider.getLogger().dumpJson("AlertIncoming", "VoXIPReceiver", json);
						voipId = json.optString("VID");
						displayName = json.optString("DisplayName");
						callerNumber = displayName;
						callId = json.optString("CID");
						turnaround = isTurnaround(json);
						// This reduces to a non-empty, non-numeric display name together with a
						// numeric VID, in which case the VID is used. For example, display name
						// "Front Desk" with VID "12345" gives "+12345" after the step below.
						if ((TextHelper.isEmpty(displayName) || !(CommonUtils.isNumber(displayName)))
								&& (!TextHelper.isEmpty(displayName) && (CommonUtils.isNumber(voipId)))) {
							callerNumber = voipId;
						} else {
							callerNumber = displayName;
						}
						// Add a plus sign before a phone number if it doesn't have one
						if (!TextHelper.isEmpty(callerNumber) && !callerNumber.startsWith("+")) {
							if (CommonUtils.isNumber(callerNumber)) {
								callerNumber = "+" + callerNumber;
							}
						}
					} catch (Exception ex) {
						LogProvider.getLogger().error("VoXIPReceiver Exception: JSON not proper, Exception[%1$s]", CommonUtils.getStackTrace(ex));
					}

					ContactLookup.Contact callerObj = null;
					try {
						callerObj = ContactLookup.find(context, callerNumber);
					} catch (Exception e) {
						LogProvider.getLogger().error("VoXIPReceiver Exception: could not retreive user, Exception[%1$s]", CommonUtils.getStackTrace(e));
					}

					// Contact not found: build one from the call data
					if (callerObj == null) {
						if (isHiddenNumber(callerNumber)) {
							// A VID with or without a leading "+" is used in place of a hidden
							// caller ID. Anything else is shown as the localized BLOCKED text.
							if (voipId.startsWith("+") && CommonUtils.isNumber(voipId.substring(1))
									|| CommonUtils.isNumber(voipId)) {
								callerNumber = voipId;
							} else {
								callerNumber = LocalizedStrings.getInstance().getString("BLOCKED");
							}
						}

						// An empty display name is contained in any string, so it is also replaced
						// with the UNKNOWN text.
						if (callerNumber.contains(displayName) || isHiddenNumber(displayName)) {
							displayName = LocalizedStrings.getInstance().getString("UNKNOWN");
						}

						callerObj = new ContactLookup.Contact(callerNumber, callerNumber, "", displayName);
					}
					CallHistory.incomingCallPending = true;
					CallHistory recents = new CallHistory(context);
					callerObj.turnaround = turnaround;
					// The call is recorded as missed up front. When an incoming call ends,
					// RecentsTask updates that entry.
					recents.addCall(callId, CallType.Missed_Call, callerObj.number, callerObj.id, callerObj.name, callerObj.label);
					incomingCallData.a(callerObj);
					// The incoming-call screen is opened only when the in-call foreground service
					// is not already running.
					if (!InCallForegroundService.isRunning()) {
						IncomingCall.start(context);
					}
					// If a pending operation was waiting for this caller's number, it is
					// cancelled.
					if (OperationTracker.getInstance().isWaitingFor(callerObj.number)) {
						OperationTracker.getInstance().cancel();
					}
					break;
				}
				default:
					break;
			}
			return null;
		}
	}

	private class RecentsTask extends BackgroundTask<Void, Void, Void> {
		private Context context;

		public RecentsTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			CallHistory recents = new CallHistory(context);
			recents.updateMissedCall();
			// Cleared only after updateMissedCall, which may still need the active call.
			CallHistory.activeCall = null;
			return null;
		}

		@Override
		protected void onPostExecute(Void f) {
			super.onPostExecute(f);
			// Sent on completion so listeners can reload the recents list.
			Intent i = new Intent("ACTION_RECENTS_CHANGED");
			context.sendBroadcast(i);
		}
	}
}
