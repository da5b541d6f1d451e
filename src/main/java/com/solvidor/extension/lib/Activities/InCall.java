/*
 * Runs the screen for one active VoIP call. start and createIntent launch it with the caller's
 * name, number and contact lookup key, and onCreate binds to RecentCallsManager.activeCall, builds
 * the views and then registers CallStateReceiver. The receiver turns each broadcast into an
 * eVoipState and updates the hold and mute buttons, the audio-route button, the duration clock and
 * the quality badge, or it shows a dialog or closes the screen. Button clicks, keypad digits and
 * headset keys go back out through VoXIPAPIProxy, always naming the call by currentCall.number.
 * One Handler, created in onCreate, carries the end-call grace period, the once-a-second clock and
 * the delayed hiding of the quality message.
 */
package com.solvidor.extension.lib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvidor.Shared.UI.AutoResizeTextView;
import com.solvidor.Shared.UI.CheckableTextView;
import com.solvidor.Shared.UI.Dialer;
import com.solvidor.Shared.UI.PictureFrame;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.FunctionTimer;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import app.call.MediaManager;
import app.call.VoXIPAPIProxy;
import app.calls.CallSession;
import app.calls.RecentCallsManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import app.ui.image.PhotoCache;
import dialog.CustomAlertDialog;
import settings.AppSettings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import preferences.PreferencesProvider;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state of one call screen in fields shared by the receiver, the click listener and the
 * posted runnables. LocalBroadcastManager and the Handler both deliver on the main thread, so
 * these fields are only touched from that thread.
 */
public class InCall extends Activity
{
	private Dialer keypad;

	private TextView endCallText;

	private LinearLayout buttonsLayout;

	private LinearLayout mediaLayout;

	/**
	 * Media-panel button that matches the audio route last reported to the receiver. toggleMedia
	 * gives it focus, and it stays null until a route state arrives.
	 */
	public TextView currentMediaButton;

	private CheckableTextView muteButton;

	private CheckableTextView holdButton;

	private TextView mediaButton;

	private RelativeLayout endButtonLayout;

	private TextView bluetoothButton;

	private TextView speakerButton;

	private TextView earpieceButton;

	private PictureFrame pictureFrame;

	private TextView keypadButton;

	/**
	 * Moves a view from one parent height below its place up into position; the 450 ms duration is
	 * set in onCreate.
	 */
	private TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

	private TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);

	private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

	/**
	 * onCreate gives this animation a 250 ms start offset, so views fading in wait until the views
	 * fading out are partly gone.
	 */
	private AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);

	/**
	 * Set from RecentCallsManager.activeCall in onCreate or restoreCall, and cleared in onDestroy.
	 * Its number identifies the call in every hangup, DTMF, mute and hold request.
	 */
	private CallSession currentCall;

	private BluetoothAdapter bluetoothAdapter;

	private AudioManager audioManager;

	private CallStateReceiver callStateReceiver = new CallStateReceiver();

	/**
	 * Created in onCreate and shared by the end-call grace timer, timerRunnable and
	 * hideQualityRunnable. It stays null when onCreate returns early after a failed restore.
	 */
	private Handler handler;

	/**
	 * Stops timerRunnable from being posted twice. Connected sets it, and local hold and remote
	 * hold clear it after removing the callbacks.
	 */
	protected boolean timerStarted = false;

	private AppSettings appSettings;

	private AutoResizeTextView numberText;

	private AutoResizeTextView timeText;

	private AutoResizeTextView nameText;

	private String callerName;

	private String callerNumber;

	private String lookupKey;

	private boolean paused = false; // Is the activity in a paused state?

	/**
	 * toggleKeypad and toggleMedia flip these flags rather than set them, so each call reverses
	 * the panel's current state. onBackPressed reads them to choose which panel to close.
	 */
	private boolean keypadVisible = false;

	private boolean mediaVisible = false;

	private TextView qualityMessage;

	private ImageView qualityIndicator;

	private ImageView backgroundLogo;

	/**
	 * Ordinal of the last quality applied. It starts at Integer.MAX_VALUE, so the first quality
	 * report always passes the "lower ordinal" test in setQuality and is shown.
	 */
	private int lastQuality = Integer.MAX_VALUE;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int Dialog_GSM_Hold = 0;

	public static final int Dialog_No_Balance = 2;

	public static final int Dialog_Remote_Hold = 3;

	public static final int Dialog_Invalid_Dialed_Number = 4;

	public static final int Dialog_Unknown_Destination_OffNet = 5;

	public static final int Dialog_Unknown_Destination_VDV = 6;

	public static final int Dialog_Confirm_Bluetooth_Enable = 7;

	public static final int Dialog_Confirm_Bluetooth_Connect = 8;

	/**
	 * Request code that onRequestPermissionsResult matches to continue the Bluetooth audio
	 * selection.
	 */
	private static final int Bluetooth_Permission_Code = 2001;

	/**
	 * Bundle key under which onSaveInstanceState stores the call number and restoreCall reads it
	 * back.
	 */
	public static final String STATE_CALLID_KEY = "STATE_CALLID_KEY";

	/**
	 * Posted by setQuality 3000 ms after the badge appears. It hides only the text balloon, so the
	 * quality icon stays visible.
	 */
	private Runnable hideQualityRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			qualityMessage.setVisibility(View.INVISIBLE);
			qualityMessage.startAnimation(fadeOut);
		}
	};

	/**
	 * Handles the call-state broadcasts registered in onCreate. Many cases do nothing unless the
	 * parsed message is for the current call, but hold, GSM end, idle, media route, mute and
	 * quality messages are applied whatever call they name.
	 */
	private class CallStateReceiver extends BroadcastReceiver
	{
		/**
		 * Last jitter value read from a quality report. It is kept across reports so the value
		 * logged after a report without Jitter is the previous one.
		 */
		private int mLastJitter = 0;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			FunctionTimer timer = new FunctionTimer(InCall.class, "onReceive");

			// The state code comes from the int extra "msg", with -1 when it is absent. The
			// payload string in "data" is split by VoXIPReceiver.parse into JSON, the call it
			// concerns, and whether that call is the current one.
			eVoipState voipState = eVoipState.getState(intent.getIntExtra("msg", -1));
			String rawData = intent.getStringExtra("data");

			VoXIPReceiver.ParsedMessage parsed = VoXIPReceiver.parse(rawData);
			JSONObject json = parsed.json;
			CallSession call = parsed.call;
			boolean forCall = parsed.isCurrent;

			Logger.get().debug(ILogger.eTag.VoXIP, "InCall.onReceive: %1$s", voipState.toString());

			switch (voipState)
			{
				// Both plan and balance failures show the same no-balance dialog. Building that
				// dialog also unregisters this receiver.
				case CallState_Idle_NoPlan:
				case CallState_Idle_NoBalance:
				{
					if (!forCall) break;
					showDialog(Dialog_No_Balance);
					break;
				}
				case CallState_Idle_WrongDest:
				{
					if (!forCall) break;
					showDialog(Dialog_Invalid_Dialed_Number);
					break;
				}
				// Local hold and GSM hold share this branch. Only GSM hold sets gsmOnHold, which
				// later makes a hold-button tap show the GSM dialog instead of sending a resume.
				case CallState_OnHold:
				case CallState_OnHold_GSM:
				{
					if (voipState == eVoipState.CallState_OnHold_GSM)
						gsmOnHold = true;

					timeText.setMeasureOverride(true);
					// The button is only switched to its checked "resume" look once. Repeated hold
					// reports just stop the clock again.
					if (!holdButton.isChecked())
					{
						holdButton.setChecked(true);
						holdButton.setEnabled(true);
						holdButton.setText(Stringer.get("INCALL_KEYPAD_RESUME"));
					}
					// The clock is stopped and blanked while on hold. Connected restarts it, and
					// because elapsed time is measured from currentCall.startTime, the time on
					// hold is still counted.
					handler.removeCallbacks(timerRunnable);
					timeText.setText("");
					timerStarted = false;
					break;
				}
				// Remote hold replaces the clock with a message and turns off measure override so
				// the longer text can lay out. It also hides the quality icon.
				case CallState_RemoteHold:
				{
					if (!forCall) break;
					if (handler != null)
						handler.removeCallbacks(timerRunnable);
					timeText.setMeasureOverride(false);
					timeText.setText(Stringer.get("INCALL_REMOTE_HOLD_MESSAGE"));
					timerStarted = false;
					qualityIndicator.setVisibility(View.INVISIBLE);
					// Until a report with Jitter replaces it, the last jitter reads as
					// Integer.MAX_VALUE, above both thresholds.
					mLastJitter = Integer.MAX_VALUE;
					break;
				}
				case CallState_GSM_End:
				{
					InCall.this.gsmOnHold = false;
					break;
				}

				// Any unregistering or idle state closes the screen, whichever call it names.
				case RegState_UnRegistering:
				case RegState_UnRegisteredErr:
				case CallState_Inactive:
				case CallState_Idle_NotReg:
				case CallState_Idle_NotAuth:
				case CallState_Idle:
				{
					if(call != null)
						Logger.get().debug("INCALL currentCall = " +currentCall+ "currentCall.getCallLengthInSeconds() "+(new Date().getTime() - currentCall.startTime)+ "mTimerStarted = " +timerStarted);
					finish();
					break;
				}
				// Busy and no-answer both show the off-net destination dialog, and dismissing that
				// dialog finishes the activity.
				case CallState_Idle_Busy:
				case CallState_Idle_NoAnswer:
				{
					if (!forCall) break;
					showDialog(Dialog_Unknown_Destination_OffNet);
					break;
				}
				// A general failure closes this screen and opens RetryCall with the same name,
				// number and lookup key that this screen was started with.
				case CallState_Idle_General:
				{
					if (!forCall) break;
					// close the in-call screen
					finish();
					// start the retry call activity 
					RetryCall.start(InCall.this, callerName, callerNumber, lookupKey);
					break;
				}
				case CallState_No_Active_Calls:
				{
					// Acts only while the current call is on hold and the screen is not already
					// finishing. An ended held call gets the invalid-number dialog, which finishes
					// on dismiss; otherwise the screen closes at once.
					if (!isFinishing() && currentCall != null && currentCall.onHold)
					{
						if (currentCall.ended)
						{
							showDialog(Dialog_Invalid_Dialed_Number);
						}
						else
						{
							InCall.this.finish();
						}
					}
					break;
				}
				case CallState_SpeakerOn:
				{
					mediaButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_SPEAKER"));
					mediaButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.call_dialpad_icon_speaker), null, null);
					currentMediaButton = speakerButton;
					break;
				}
				// There is no break here. If the lost route was Bluetooth, the initial route is
				// reset first, and then control falls into EarpieceOn so the media button shows
				// the earpiece.
				case CallState_BluetoothOff:
				{
					if (currentMediaButton == bluetoothButton)
					{
						if (currentCall != null)
						{
							try
							{
								VoXIPAPIProxy.getInstance().setInitialCallAudioRoute(-1);
							}
							catch (VoXIPAPIProxy.NotInitializedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				case CallState_EarpieceOn:
				{
					mediaButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_EARPIECE"));
					mediaButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.call_dialpad_icon_earpiece), null, null);
					currentMediaButton = earpieceButton;
					break;
				}
				case CallState_BluetoothOn:
				{
					mediaButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_BLUETOOTH"));
					mediaButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.call_dialpad_icon_bluetooth), null, null);
					currentMediaButton = bluetoothButton;
					break;
				}
				case CallState_MuteOn:
				{
					muteButton.setChecked(true);
					break;
				}
				case CallState_MuteOff:
				{
					muteButton.setChecked(false);
					break;
				}
				case CallState_Quality:
				{
					// Prefers the numeric Jitter field. Any exception while reading or applying it
					// falls back to the named CalculatedQuality value, and if that is also
					// missing, only errors are logged.
					try
					{
						// If Jitter is missing, the named CalculatedQuality is applied instead,
						// and mLastJitter keeps its earlier value.
						mLastJitter = json.getInt("Jitter");
						updateQualityFromJitter(mLastJitter);
					}
					catch (Exception e)
					{
						Logger.get().error("Exception parsing call quality, Exception[%1$s]", Utils.GetException(e));

						try
						{
							String quality = json.getString("CalculatedQuality");
							setQualityFromName(quality);
						}
						catch (JSONException e1)
						{
							Logger.get().error("Exception parsing call quality, Exception[%1$s]", Utils.GetException(e1));
						}
					}
					Logger.get().debug("CallState_Quality = " +mLastJitter);
					break;
				}
				case CallState_Ringing:
				case CallState_In_Progress:
				{
					if (!forCall) break;
					InCall.this.mediaButton.setEnabled(true);
					timeText.setText(Stringer.get("INCALL_STATUS_RINGING"));
					break;
				}
				// Connected starts the clock once, unlocks the media and mute buttons, and resets
				// the hold button to unchecked and disabled. The hold button is only enabled again
				// by a later hold report.
				case CallState_Connected:
				{
					if (!forCall) break;

					timeText.setMeasureOverride(true);

					if (!timerStarted)
					{
						timerStarted = true;
						// The first tick is one second after connection, and timerRunnable then
						// reposts itself every second.
						handler.postDelayed(timerRunnable, 1000);
					}

				InCall.this.mediaButton.setEnabled(true);
				InCall.this.muteButton.setEnabled(true);
					holdButton.setChecked(false);
					holdButton.setEnabled(false);

					break;
				}
				// Hangup stops the clock but leaves the screen open. Closing is left to the idle
				// or no-active-call states.
				case CallState_Hangup:
				{
					if (!forCall) break;
					if (handler != null)
						handler.removeCallbacks(timerRunnable);
					break;
				}
				// Passes the route that VoXIPAPIProxy reports to MediaManager each time the media
				// stream changes.
				case CallState_Media_Stream_Change:
				{
					if (!forCall) break;
					try
					{
						MediaManager.onCallMediaStreamChange(VoXIPAPIProxy.getInstance().getAudioRoute());
					}
					catch (VoXIPAPIProxy.NotInitializedException e)
					{
						e.printStackTrace();
					}
					break;
				}
			}

			timer.print();
		}
	}

	/**
	 * The three extras are read back in onCreate. The lookup key is used to load the contact photo
	 * and is passed on to RetryCall.
	 */
	public static void start(Context a_Context, String a_sName, String a_sNumber, String a_sLookupKey)
	{
		Intent i = createIntent(a_Context);
		i.putExtra("extraName", a_sName);
		i.putExtra("extraNumber", a_sNumber);

		i.putExtra("extraLookupKey", a_sLookupKey);

		a_Context.startActivity(i);
	}

	public static Intent createIntent(Context a_Context)
	{
		Intent i = new Intent(a_Context, InCall.class);
		// NEW_TASK lets a non-activity context start the screen. SINGLE_TOP sends a repeat start
		// to onNewIntent instead of creating a second copy. NO_HISTORY drops the screen from the
		// back stack once the user leaves it.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		return i;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 closes the screen whatever result comes back. Other codes are ignored.
		switch (requestCode)
		{
			case 0:
				if (resultCode == android.app.Activity.RESULT_OK)
				{
					// Finish the activity
					finish();
				}
				else
				{
					finish();
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back never closes the screen and does not call super. It only hides the open panel, and
		// the keypad is hidden before the media panel.
		if (keypadVisible || mediaVisible)
		{
			if (keypadVisible)
			{
				toggleKeypad(false);
			}
			else
			{
				toggleMedia(false);
			}
		}
	}

	/**
	 * Set by a GSM hold report and cleared by GSM end. While it is true, the hold button shows the
	 * GSM hold dialog instead of resuming.
	 */
	public boolean gsmOnHold = false;

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle icicle)
	{
		Logger.get().debug("Incall.onCreate");

		super.onCreate(icicle);

		appSettings = AppSettings.getInstance();

		// On recreation, the saved call must still be the active one. When it is not, restoreCall
		// has already hung up and called finish, so setup stops here.
		if (icicle != null && !restoreCall(icicle))
		{
			return;
		}

		this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		

		// For the first second after creation, endCall does not hang up at once but schedules the
		// hangup one second later.
		handler = new Handler();
		canEndCall = false;
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				canEndCall = true;
			}
		}, 1000);

		// The UI is built only for an active call that is not on hold. Otherwise the screen
		// finishes without views, receiver or monitoring.
		currentCall = RecentCallsManager.activeCall;
		if (currentCall != null && !currentCall.onHold)
		{
			Window w = getWindow();
			// These flags let the call screen turn the display on and appear over the lock screen.
			w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			Intent data = getIntent();
			callerName = data.getStringExtra("extraName");
			callerNumber = data.getStringExtra("extraNumber");
			lookupKey = data.getStringExtra("extraLookupKey");

			setContentView(LayoutIds.incall);

			backgroundLogo = findViewById(ViewIds.in_call_layout_background_logo);
			backgroundLogo.setImageResource(DrawableIds.bg_offnet_logo);

			// All four animations last 450 ms, and a panel switch runs one fade in and one fade
			// out together.
			slideDown.setDuration(450);
			slideUp.setDuration(450);
			fadeOut.setDuration(450);
			fadeIn.setDuration(450);
			
			fadeIn.setStartOffset(250);

			qualityIndicator = findViewById(ViewIds.in_call_quality_indicator);
			qualityMessage = findViewById(ViewIds.in_call_quality_message);

			buttonsLayout = findViewById(ViewIds.in_call_tl_buttons);

			numberText = findViewById(ViewIds.in_call_tv_number);
			timeText = findViewById(ViewIds.in_call_tv_time);
			nameText = findViewById(ViewIds.in_call_tv_name);
			endCallText = findViewById(ViewIds.in_call_btn_end_text);
			pictureFrame = findViewById(ViewIds.in_call_picture);

			mediaLayout = findViewById(ViewIds.in_call_media);

			timeText.setMeasureOverride(true);

			keypad = findViewById(ViewIds.in_call_keypad);
			keypad.showKeypad(false);

			keypad.setButtonVisibility(true, false, false, true);
			// Only digit presses, the end button and hide-keypad do anything. Call, backspace and
			// contacts are left empty on the in-call keypad.
			keypad.setOnKeyPress(new Dialer.KeyPressListener()
			{
				@Override
				public void onCallClicked(Dialer a_Caller, String a_sNumber)
				{

				}

				@Override
				public void onBackspace()
				{

				}

				@Override
				public void onDigitPressed(String a_sDigit)
				{
					try
					{
						// Each digit is sent as DTMF on the current call, addressed by its number.
						VoXIPAPIProxy.getInstance().sendDTMF(currentCall.number, a_sDigit);
					}
					catch (VoXIPAPIProxy.NotInitializedException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onEndClicked()
				{
					endCall();
				}

				@Override
				public void onContactsClicked()
				{

				}

				@Override
				public void onHideKeypad()
				{
					toggleKeypad(false);
				}
			});

			nameText.setText(callerName);
			timeText.setNextFocusDownId(ViewIds.in_call_tv_media);

			muteButton = findViewById(ViewIds.in_call_tv_mute);
			mediaButton = findViewById(ViewIds.in_call_tv_media);
			keypadButton = findViewById(ViewIds.in_call_tv_keypad);
			holdButton = findViewById(ViewIds.in_call_tv_hold);
			endButtonLayout = findViewById(ViewIds.in_call_btn_end);

			bluetoothButton = findViewById(ViewIds.in_call_media_bluetooth);
			speakerButton = findViewById(ViewIds.in_call_media_speaker);
			earpieceButton = findViewById(ViewIds.in_call_media_earpiece);

			// If the number is the same as the name, just hide the number text view
			if (StringUtils.stringsEqual(callerNumber, callerName))
			{
				numberText.setVisibility(View.GONE);
			}
			else
			{
				numberText.setText(callerNumber);
			}
			
				// The header and the three media-panel buttons always get the off-net backgrounds.
				findViewById(ViewIds.in_call_layout_header).setBackgroundResource(DrawableIds.incall_header_background_offnet);
				bluetoothButton.setBackgroundResource(DrawableIds.call_dialpad_background_left_offnet);
				speakerButton.setBackgroundResource(DrawableIds.call_dialpad_background_center_offnet);
				earpieceButton.setBackgroundResource(DrawableIds.call_dialpad_background_right_offnet);
			

			bluetoothButton.setOnClickListener(buttonClickListener);
			speakerButton.setOnClickListener(buttonClickListener);
			earpieceButton.setOnClickListener(buttonClickListener);
			keypadButton.setOnClickListener(buttonClickListener);
			holdButton.setOnClickListener(buttonClickListener);
			muteButton.setOnClickListener(buttonClickListener);
			mediaButton.setOnClickListener(buttonClickListener);
			endButtonLayout.setOnClickListener(buttonClickListener);

			endButtonLayout.setNextFocusUpId(ViewIds.in_call_tv_media);
			// These three buttons stay disabled until the receiver reports ringing, progress or
			// connection. Hold is only enabled by a hold report.
			holdButton.setEnabled(false);
			muteButton.setEnabled(false);
			mediaButton.setEnabled(false);

			keypad.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.GONE);
			timerStarted = false;

			keypad.clearNumber();

			// The time field shows a calling status until Ringing or Connected replaces it.
			timeText.setText(Stringer.get("INCALL_STATUS_CALLING_OFFNET"));

			bluetoothButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_BLUETOOTH"));
			speakerButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_SPEAKER"));
			earpieceButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_EARPIECE"));

			holdButton.setText(Stringer.get("INCALL_KEYPAD_HOLD"));
			muteButton.setText(Stringer.get("INCALL_KEYPAD_MUTE"));
			mediaButton.setText(Stringer.get("INCALL_KEYPAD_MEDIA_EARPIECE"));

			keypadButton.setText(Stringer.get("INCALL_KEYPAD_KEYPAD"));

			endCallText.setText(Stringer.get("INCALL_BUTTON_END_CALL"));

			keypad.setLabels("US", 1, Stringer.get("CALL_BUTTON"), Stringer.get("INCALL_KEYPAD_HIDE"), Stringer.get("INCALL_KEYPAD_BUTTON_END_CALL"));

			// The receiver is registered after every view is found, because its handlers touch
			// those views directly. It is unregistered in onDestroy or when the no-balance dialog
			// is built.
			LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, VoXIPAPIProxy.receiverFilter);

			// Initialize the contact image
			Drawable photoDrawable = getResources().getDrawable(DrawableIds.profile_picture_big_inner);

			// The default avatar is shown until PhotoCache sets the contact's image for the lookup
			// key.
			PhotoCache.getInstance().setContactImage(getContentResolver(), lookupKey, pictureFrame, photoDrawable);

			// Call monitoring is switched on here and turned off by setQuality once an Average or
			// Poor quality is applied.
			appSettings.setCallMonitoring(true);
			Logger.get().debug("Incall.onCreate finished");
		}
		else
		{
			Logger.get().debug("Incall.onCreate NO ActiveCall - so go to finish!!!!");
			finish();
		}
	}

	/**
	 * When instant is true, visibility is switched with no animation. Showing the keypad hides the
	 * buttons, the end button and the logo, and hiding it restores them.
	 */
	protected void toggleKeypad(boolean instant)
	{
		FunctionTimer timer = new FunctionTimer(InCall.class, "ToggleKeypad");

		keypadVisible = !keypadVisible;

		if (keypadVisible)
		{
			keypad.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.INVISIBLE);
			endButtonLayout.setVisibility(View.INVISIBLE);
			backgroundLogo.setVisibility(View.INVISIBLE);

			if (!instant)
			{				
				keypad.startAnimation(fadeIn);
				buttonsLayout.startAnimation(fadeOut);
				endButtonLayout.startAnimation(fadeOut);
				backgroundLogo.startAnimation(fadeOut);
			}
		}
		else
		{
			keypad.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
			endButtonLayout.setVisibility(View.VISIBLE);
			backgroundLogo.setVisibility(View.VISIBLE);

			if (!instant)
			{				
				keypad.startAnimation(fadeOut);
				buttonsLayout.startAnimation(fadeIn);
				endButtonLayout.startAnimation(fadeIn);
				backgroundLogo.startAnimation(fadeIn);
			}
		}

		timer.print();
	}

	/**
	 * Besides swapping the panels, this rewires keypad-style focus. Up from the end button and
	 * down from the time text go to the speaker button while the panel is open, and to the media
	 * button once it is closed.
	 */
	protected void toggleMedia(boolean instant)
	{
		FunctionTimer timer = new FunctionTimer(InCall.class, "ToggleMedia");

		mediaVisible = !mediaVisible;

		if (mediaVisible)
		{
			mediaLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.INVISIBLE);

			if (!instant)
			{				
				buttonsLayout.startAnimation(fadeOut);
				mediaLayout.startAnimation(fadeIn);
			}

			// Focus goes to the button of the last reported route. Before any route report it is
			// null, and only an error is logged.
			if (currentMediaButton != null)
			{
				currentMediaButton.requestFocus();
			}
			else
			{
				Logger.get().error("##Defect 13134## InCall:ToggleMedia() - mCurrentMediaButton is null");
			}

			endButtonLayout.setNextFocusUpId(ViewIds.in_call_media_speaker);
			timeText.setNextFocusDownId(ViewIds.in_call_media_speaker);
		}
		else
		{
			mediaLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);

			if (!instant)
			{
				buttonsLayout.startAnimation(fadeIn);
				mediaLayout.startAnimation(fadeOut);
			}

			mediaButton.requestFocus();

			endButtonLayout.setNextFocusUpId(ViewIds.in_call_tv_media);
			timeText.setNextFocusDownId(ViewIds.in_call_tv_media);
		}

		timer.print();
	}

	/**
	 * Starts false and becomes true one second after onCreate. Until then, endCall defers the
	 * hangup.
	 */
	private boolean canEndCall = false;

	/**
	 * A hangup requested during the first second is posted to run one second later, not when the
	 * grace period ends, and it checks currentCall again when it runs. After the grace period it
	 * hangs up at once.
	 */
	private void endCall()
	{
		if (canEndCall)
		{
			try
			{
				VoXIPAPIProxy.getInstance().hangup(currentCall.number);
			}
			catch (VoXIPAPIProxy.NotInitializedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (currentCall != null)
					{
						try
						{
							VoXIPAPIProxy.getInstance().hangup(currentCall.number);
						}
						catch (VoXIPAPIProxy.NotInitializedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}, 1000);
		}
	}

	/**
	 * Handles every in-call button by view id. The speaker, earpiece and Bluetooth routes close
	 * the media panel after routing, but Bluetooth does so only when it actually routes.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			FunctionTimer timer = new FunctionTimer(InCall.class, "InCallButtonClick");

			// Refresh the drawable state
			view.refreshDrawableState();

			int id = view.getId();

			if (id == ViewIds.in_call_media_bluetooth)
			{
				// From Android 12 on, Bluetooth needs the BLUETOOTH_CONNECT runtime permission.
				// When requestPermission returns true, selection goes ahead at once; otherwise
				// onRequestPermissionsResult continues with Bluetooth_Permission_Code.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				{
					if(Permissions.requestPermission(InCall.this, new String[]{"android.permission.BLUETOOTH_CONNECT"}, Bluetooth_Permission_Code))
					{
						selectBluetoothAudio();
					}
				}
				else
				{
					selectBluetoothAudio();
				}
			}
			else if (id == ViewIds.in_call_media_speaker)
			{
				// Attempt to select the speaker
				try
				{
					VoXIPAPIProxy.getInstance().routeAudioThroughSpeaker();
				}
				catch (VoXIPAPIProxy.NotInitializedException e)
				{
					e.printStackTrace();
				}

				// Toggle back to the keypad view
				toggleMedia(false);
			}
			else if (id == ViewIds.in_call_media_earpiece)
			{
				// Attempt to select the earpiece
				try
				{
					VoXIPAPIProxy.getInstance().routeAudioThroughEarpiece();
				}
				catch (VoXIPAPIProxy.NotInitializedException e)
				{
					e.printStackTrace();
				}

				// Toggle back to the keypad view
				toggleMedia(false);
			}
			else if (id == ViewIds.in_call_btn_end)
			{
				endCall();
			}
			else if (id == ViewIds.in_call_tv_hold)
			{
				// During GSM hold, the dialog explains the state and the button is forced back to
				// checked so it still reads as held.
				if (gsmOnHold)
				{
					// Show the GSM hold dialog
					showDialog(Dialog_GSM_Hold);
					holdButton.setChecked(true);
				}
				else
				{
					try
					{
						// The hold button is enabled only from the hold branch of the receiver, so
						// a tap here acts on a held call. The button is then disabled until the
						// next hold report.
						VoXIPAPIProxy.getInstance().updateHoldStatus(false, currentCall.number, false);
					}
					catch (VoXIPAPIProxy.NotInitializedException e)
					{
						e.printStackTrace();
					}

					holdButton.setEnabled(false);
					holdButton.setChecked(false);
					holdButton.setText(Stringer.get("INCALL_KEYPAD_HOLD"));
				}
			}
			else if (id == ViewIds.in_call_tv_keypad)
			{
				toggleKeypad(false);
			}
			else if (id == ViewIds.in_call_tv_mute)
			{
				try
				{
					// Mute only sends a toggle request. The button's checked state follows the
					// MuteOn and MuteOff broadcasts, not the tap.
					VoXIPAPIProxy.getInstance().toggleMute(currentCall.number);
				}
				catch (VoXIPAPIProxy.NotInitializedException e)
				{
					e.printStackTrace();
				}
			}
			else if (id == ViewIds.in_call_tv_media)
			{
				toggleMedia(false);
			}

			timer.print();
		}
	};

	/**
	 * Steps, in order: if the adapter is off or turning off, ask to enable Bluetooth; if SCO audio
	 * is already on, just close the panel; otherwise route through Bluetooth if any bonded device
	 * is not BOND_NONE, or else ask the user to connect a device.
	 */
	private void selectBluetoothAudio()
	{
		if ((bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) || (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF))
		{
			showDialog(Dialog_Confirm_Bluetooth_Enable);
			return;
		}

		if (!audioManager.isBluetoothScoOn())
		{
			Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
			boolean devicesPaired = false;
			// Finds the first device whose bond state is anything other than BOND_NONE. An empty
			// set leaves devicesPaired false, which leads to the connect dialog.
			for (BluetoothDevice device : devices)
			{
				if (device.getBondState() == BluetoothDevice.BOND_NONE)
				{
					continue;
				}

				devicesPaired = true;
				break;
			}

			if (devicesPaired)
			{
				// Attempt to select bluetooth
				try
				{
					VoXIPAPIProxy.getInstance().routeAudioThroughBluetooth();
				}
				catch (VoXIPAPIProxy.NotInitializedException e)
				{
					e.printStackTrace();
				}
				// Toggle back to the keypad view
				toggleMedia(false);
			}
			else
			{
				showDialog(Dialog_Confirm_Bluetooth_Connect);
			}
		}
		else
		{
			// Toggle back to the keypad view
			toggleMedia(false);
		}
	}

	/**
	 * If the permission is granted, selection resumes. If it is denied or the result array is
	 * empty, the connect-Bluetooth dialog is shown instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case Bluetooth_Permission_Code:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					selectBluetoothAudio();
				}
				else
				{
					showDialog(Dialog_Confirm_Bluetooth_Connect);
				}
				break;
		}
	}
	
	
	/**
	 * Any exception from unregistering is discarded. This runs both when the no-balance dialog is
	 * built and again in onDestroy.
	 */
	private void unregisterCallReceiver()
	{
		try
		{
			LocalBroadcastManager.getInstance(InCall.this).unregisterReceiver(callStateReceiver);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds the dialogs shown by the in-call screen.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every id starts from the same styled builder. An id not listed below returns that
		// builder with no message or buttons.
		CustomAlertDialog builder = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);

		switch (id)
		{
			case Dialog_GSM_Hold:
			{
				builder.setMessage(Stringer.get("INCALL_DIALOG_GSM_HOLD_MESSAGE")).setPositiveButton(Stringer.get("INCALL_DIALOG_GSM_HOLD_ACCEPT"), null);
				break;
			}
			case Dialog_No_Balance:
			{
				// The receiver is unregistered as the dialog is built, so no further call states
				// reach this screen, and both buttons only finish it.
				unregisterCallReceiver();
				
				builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_MESSAGE")).setVertical(true).setNegativeButton(Stringer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_ACCEPT"), new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				}).setPositiveButtonWithBackground(Stringer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_CANCEL"), new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				}, DrawableIds.solvidor_button_grey).setCancelable(false);
				break;
			}
			case Dialog_Remote_Hold:
			{
				builder.setMessage(Stringer.get("INCALL_DIALOG_REMOTE_HOLD_MESSAGE")).setNeutralButton(android.R.string.ok, null);
				break;
			}
			case Dialog_Invalid_Dialed_Number:
			{
				// The invalid-number and destination-error dialogs share dismissListener, so
				// closing them in any way also closes the call screen.
				builder.setMessage(Stringer.get("INCALL_INVALID_NUMBER_MESSAGE")).setPositiveButton(android.R.string.ok, null).setOnDismissListener(dismissListener);
				break;
			}
			case Dialog_Unknown_Destination_OffNet:
			{
				builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_MESSAGE")).setPositiveButton(Stringer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), null).setOnDismissListener(dismissListener);
				break;
			}
			case Dialog_Unknown_Destination_VDV:
			{
				builder.setMessage(Stringer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_VDV_ERROR_MESSAGE")).setPositiveButton(Stringer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), null).setOnDismissListener(dismissListener);
				break;
			}
			case Dialog_Confirm_Bluetooth_Enable:
			{
				builder.setMessage(Stringer.get("INCALL_DIALOG_ENABLE_BLUETOOTH_MESSAGE")).setPositiveButton(Stringer.get("INCALL_DIALOG_ENABLE_BLUETOOTH_ACCEPT"), new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivity(intent);
						}
						catch (SecurityException e)
						{
							// If opening Bluetooth settings throws SecurityException, the error is
							// logged and a plain dialog asks the user to enable Bluetooth by hand.
							Logger.get().logException(ILogger.eTag.GENERAL, "Error starting android.provider.Settings.ACTION_BLUETOOTH_SETTINGS", e);
							final String message = Stringer.get("INCALL_DIALOG_MANUAL_ENABLE_BLUETOOTH_MESSAGE");
							new AlertDialog.Builder(InCall.this, UiResourceIds.Material_light_dialog).setMessage(
								message).setNeutralButton(Stringer.get("OK"), null).show();
						}
					}
				}).setNegativeButton(Stringer.get("INCALL_DIALOG_ENABLE_BLUETOOTH_DENY"), null);
				break;
			}
			case Dialog_Confirm_Bluetooth_Connect:
			{
				builder.setMessage(Stringer.get("INCALL_DIALOG_CONNECT_BLUETOOTH_MESSAGE")).setPositiveButton(Stringer.get("INCALL_DIALOG_CONNECT_BLUETOOTH_ACCEPT"), new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent i = new Intent();
						i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
						startActivity(i);
					}
				}).setNegativeButton(Stringer.get("INCALL_DIALOG_CONNECT_BLUETOOTH_DENY"), null);
				break;
			}
		}

		return builder;
	}

	/**
	 * Shared by the error dialogs so that dismissing any of them finishes the activity.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			InCall.this.finish();
		}
	};

	/**
	 * Reposts itself every second until removeCallbacks cancels it, which happens on hold, remote
	 * hold, hangup and onDestroy. With no current call, it skips the update but still reposts.
	 */
	private Runnable timerRunnable = new Runnable()
	{
		long msec;
		int seconds;
		int minutes;
		int hours;

		@Override
		public void run()
		{
			if (currentCall != null)
			{
				// Calculate our hours, minutes and seconds
				msec = System.currentTimeMillis() - currentCall.startTime;

				// Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, then the remainders 5 s and
				// 2 min, shown as "01:02:05". Hours are not wrapped.
				seconds = (int) (msec / 1000);
				minutes = seconds / 60;
				hours = minutes / 60;

				seconds = seconds % 60;
				minutes = minutes % 60;

				timeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			}

			// Reschedule for the next update if we haven't been cancelled
			handler.postDelayed(timerRunnable, 1000);
		}
	};

	@Override
	protected void onPause()
	{
		Logger.get().debug("Incall.onPause");
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Logger.get().debug("Incall.onResume");
		paused = false;
		super.onResume();

		// Request the current call state
		try
		{
			// Asks the VoIP layer for the current state each time the screen returns to the
			// foreground. A NotInitializedException is only printed.
			VoXIPAPIProxy.getInstance().getCurrentState();
		}
		catch (VoXIPAPIProxy.NotInitializedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only key-down events are handled. Either of the two numeric key codes ends the call, next
	 * and previous raise or lower the volume with UI and sound, and every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == 79 || keyCode == 85)
			{
				endCall();
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
			{
				audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
			{
				audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Both runnables are removed so neither touches views after destruction. The null check covers
	 * the early return in onCreate, where the handler is never created.
	 */
	@Override
	protected void onDestroy()
	{
		Logger.get().debug("Incall.onDestroy");
		unregisterCallReceiver();

		if (handler != null)
		{
			handler.removeCallbacks(timerRunnable);
			handler.removeCallbacks(hideQualityRunnable);
		}

		currentCall = null;
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		Logger.get().debug("Incall.onStop");
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.get().debug("Incall.onStart");
	}

	/**
	 * A jitter of zero or less is ignored and leaves the badge unchanged. Positive values are
	 * mapped through qualityForScore, with the int passed as a float.
	 */
	public void updateQualityFromJitter(int jitter)
	{
		FunctionTimer timer = new FunctionTimer(InCall.class, "setQuality");

		if (jitter > 0)
		{
			AppSettings.CallQuality quality = qualityForScore(jitter);
			setQuality(quality);
		}

		timer.print();
	}

	/**
	 * Updates the icon, text and balloon for the quality. Average and Poor also turn call
	 * monitoring off, and Good does not turn it back on.
	 */
	public void setQuality(AppSettings.CallQuality a_Quality)
	{
		FunctionTimer timer = new FunctionTimer(InCall.class, "setQuality");

		switch (a_Quality)
		{
			case Good:
				qualityIndicator.setImageResource(DrawableIds.ic_quality_indicator_good);
				qualityMessage.setText(Stringer.get("INCALL_QUALITY_GOOD"));
				qualityMessage.setBackgroundResource(DrawableIds.balloon_quality_indicator_good);
				break;

			case Average:
				qualityIndicator.setImageResource(DrawableIds.ic_quality_indicator_average);
				qualityMessage.setText(Stringer.get("INCALL_QUALITY_AVERAGE"));
				qualityMessage.setBackgroundResource(DrawableIds.balloon_quality_indicator_average);
				appSettings.setCallMonitoring(false);
				break;

			case Poor:
				qualityIndicator.setImageResource(DrawableIds.ic_quality_indicator_poor);
				qualityMessage.setText(Stringer.get("INCALL_QUALITY_POOR"));
				qualityMessage.setBackgroundResource(DrawableIds.balloon_quality_indicator_poor);
				appSettings.setCallMonitoring(false);
				break;
		}

		// The badge fades in only when the new ordinal is below the last one. The first report
		// always qualifies because lastQuality starts at Integer.MAX_VALUE, and an equal or higher
		// ordinal just updates the images.
		if (lastQuality > a_Quality.ordinal())
		{
			qualityIndicator.setVisibility(View.VISIBLE);
			qualityIndicator.startAnimation(fadeIn);

			qualityMessage.setVisibility(View.VISIBLE);
			qualityMessage.startAnimation(fadeIn);
			// Each time the badge is shown, the text balloon is hidden again 3000 ms later by
			// hideQualityRunnable.
			handler.postDelayed(hideQualityRunnable, 3000);
		}
		lastQuality = a_Quality.ordinal();

		timer.print();
	}

	/**
	 * Accepts only the three exact names, compared case-sensitively. Any other name, or null,
	 * changes nothing.
	 */
	public void setQualityFromName(String qualityName)
	{
		if ("CallQualityGood".equals(qualityName))
		{
			setQuality(AppSettings.CallQuality.Good);
		}
		else if ("CallQualityAverage".equals(qualityName))
		{
			setQuality(AppSettings.CallQuality.Average);
		}
		else if ("CallQualityPoor".equals(qualityName))
		{
			setQuality(AppSettings.CallQuality.Poor);
		}
	}

	// Maps a jitter score to a call quality using the configured thresholds
	public AppSettings.CallQuality qualityForScore(float score)
	{
		// Both thresholds come from preferences, with defaults of 20 and 30, and each comparison
		// is strictly less-than. With the defaults, 19 gives Good, 25 gives Average, and 30 gives
		// Poor.
		if (score < PreferencesProvider.getInstance().values().getFloat("QUALITY_THRESHOLD_GOOD", 20.0f))
		{
			return AppSettings.CallQuality.Good;
		} else if (score < PreferencesProvider.getInstance().values().getFloat("QUALITY_THRESHOLD_AVERAGE", 30.0f))
		{
			return AppSettings.CallQuality.Average;
		}
		return AppSettings.CallQuality.Poor;
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		Logger.get().debug("InCall.onSaveInstanceState");
		// Only the call number is saved. restoreCall matches it against the active call when the
		// activity is recreated.
		icicle.putString(STATE_CALLID_KEY, currentCall.number);
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle)
	{
		restoreCall(icicle);
	}

	/**
	 * Restores a call from the information in icicle
	 * @param icicle - the state saved on destruction
	 * @return TRUE if the call was restored successfully
	 */
	private boolean restoreCall(Bundle icicle)
	{
		// restore the activities state
		String callId = icicle.getString(STATE_CALLID_KEY);
		Logger.get().debug("InCall.restoreCall: restoring call = " + callId);
		// find a suitable call
		CallSession call = RecentCallsManager.activeCall;
		// The number match ignores case. The active call is only adopted when its number equals
		// the saved id.
		if (call != null && call.number.equalsIgnoreCase(callId))
		{
			currentCall = RecentCallsManager.activeCall;
		}
		else
		{
			Logger.get().error("restoreCall: call not found, failed to restore call, trying to cleanup.");
			try
			{
				// When no matching call is found, the saved call is hung up and the screen
				// finishes. The false return makes onCreate skip the rest of its setup.
				VoXIPAPIProxy.getInstance().hangup(callId);
			}
			catch (VoXIPAPIProxy.NotInitializedException e)
			{
				e.printStackTrace();
			}
			finish();
			
			return false;
		}
		return true;
	}

	/**
	 * Only onNewIntent routes here, so the hangup action is checked on intents delivered to a
	 * running screen, not on the one that created it.
	 */
	protected void handleIntent(Intent data)
	{
		if (data != null)
		{
			String action = data.getAction();
			if ("solvidor_vme_action_hangup".equals(action))
			{
				// end the call
				endCall();
			}
		}
	}
}
