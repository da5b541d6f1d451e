/*
 * Shows a full-screen incoming-call prompt for the call held in RecentCallsManager.activeCall,
 * over the lock screen when needed. onCreate reads the call's contact details and fills in the
 * name, number type and photo. It wires answer and reject to the buttons, to the headset keys and
 * to intent actions routed through handleIntent. Answering marks the foreground service as
 * answered, has VoXIPAPIProxy bring the call forward and answer it, then opens InCall. A local
 * broadcast receiver closes the screen on idle or no-call states, and a static LiveData publishes
 * whether the screen is between onStart and onStop.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.components.InCallForegroundService;
import com.solvidor.infrastructure.i18n.IVStringTable;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;

import app.core.AnalyticsTracker;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import app.ui.image.PhotoCache;
import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.call.VoXIPAPIProxy;

public class IncomingCall extends Activity {

    private IVStringTable strings;
    private ContactLookup.ContactDetails callInfo;
    private ImageView answerButton;
    private View rejectButton;
    public boolean paused = false;
    private AudioManager audioManager;

    /**
     * Shared by every instance: set true in onStart and false in onStop, with other components
     * subscribing through observeLifecycle. Being static, it keeps its last value after the
     * activity is destroyed.
     */
    private static final MutableLiveData<Boolean> visibleState = new MutableLiveData<>();

    /**
     * onCreate gives both fades 450 ms and delays fadeIn by 250 ms, so fadeIn ends 700 ms after it
     * is started.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    /**
     * Registered in onCreate only when the call is still ringing, and unregistered in onDestroy.
     */
    private CallStateReceiver callStateReceiver = new CallStateReceiver(); // An instance of the call state receiver

    /**
     * NEW_TASK lets a caller without an activity context start the screen. SINGLE_TOP makes a
     * launch while this screen is on top arrive at onNewIntent instead of creating a second
     * instance.
     */
    public static Intent newIntent(Context context) {

        Intent intent = new Intent(context, IncomingCall.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        return intent;
    }

    /**
     * Returns false when no contact details were found, so it can be called while callInfo is
     * null.
     */
    private boolean isTurnaround() {
        if (callInfo == null) return false;

        return callInfo.turnaround;
    }

    /**
     * Shows the window over the keyguard, dismisses the keyguard, wakes the screen and keeps it
     * on; showOverLockScreen applies them. The field is public and non-final, so any code can
     * change the flags later windows get.
     */
    public static int windowFlags =
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    /**
     * The observer is bound to the owner's lifecycle, so LiveData delivers visibleState changes
     * only while the owner is active and drops the observer when the owner is destroyed.
     */
    public static void observeLifecycle(LifecycleOwner owner, Observer<? super
            Boolean> observer) {
        visibleState.observe(owner, observer);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed. This also runs when onCreate took the
        // finishing path and never registered the receiver.
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
        }
        catch (Exception e) { }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeat launch, for example one carrying an answer or reject action, is handled the
        // same way as the first intent.
        handleIntent(intent);
    }

    @Override protected void onPause() {
        super.onPause();
        // Public flag that is true between onPause and onResume.
        paused = true;
    }

    @Override protected void onResume() {
        super.onResume();
        paused = false;
        // Each resume asks the bridge for the current call state; nothing here reads a result.
        VoXIPAPIProxy.getInstance().getBridge().GetCurrentState();
    }

    @Override protected void onStart() {
        super.onStart();
        Logger.get().debug(ILogger.eTag.ACTIVITIES,"IncomingCall:onStart() ");
        // LiveData.setValue must be called on the main thread, which is where lifecycle callbacks
        // run.
        visibleState.setValue(true);
    }

    @Override protected void onStop() {
        Logger.get().debug(ILogger.eTag.ACTIVITIES,"IncomingCall:onStop() ");
        visibleState.setValue(false);
        super.onStop();
    }

    private void answerCall() {

        // Clearing the listener first means a second tap, or a headset press routed through
        // performClick, does nothing.
        if (answerButton != null)
            answerButton.setOnClickListener(null);

        // A second answer path, whether button, headset key or answer action, stops here once
        // finish() has already been called.
        if (isFinishing()) return;

        // Flip a flag in the foreground service to let it know that we answered the call.
        InCallForegroundService.setAnswered(this, true);

        // With no active call nothing is answered, and the screen just closes.
        if (RecentCallsManager.activeCall != null) {

            // Records whether the answered call is a turnaround before the call is handed to
            // InCall.
            RecentCallsManager.activeCall.callType = (isTurnaround() ? CallType.Incoming_Turnaround : CallType.Incoming_Call);

            // Move the call to front and then answer the call.
            try {
            // The call is moved to the front before it is answered. If the proxy is not
            // initialized, the stack trace is printed and InCall still opens.
            VoXIPAPIProxy.getInstance().moveCallToUIFront(RecentCallsManager.activeCall.number, true);
            VoXIPAPIProxy.getInstance().answer(RecentCallsManager.activeCall.number);
            } catch (VoXIPAPIProxy.NotInitializedException ex) {
                ex.printStackTrace();
            }

            // callInfo came from this same active call in onCreate.
            InCall.start(this, callInfo.displayName, callInfo.number, callInfo.lookupKey);
        }

        // Always closes, whether or not a call was answered.
        finish();
    }

    private void rejectCall() {

        // Same guard as answerCall: later clicks are cut off and a second call after finish() does
        // nothing.
        if (rejectButton != null)
            rejectButton.setOnClickListener(null);

        if (isFinishing()) return;

        // Reject the call.
        if (RecentCallsManager.activeCall != null) {
            try {
            // If the proxy is not initialized, the stack trace is printed, the reject request is
            // not made, and the screen still closes.
            VoXIPAPIProxy.getInstance().reject(RecentCallsManager.activeCall.number);
            } catch (VoXIPAPIProxy.NotInitializedException ex) {
                ex.printStackTrace();
            }
        }

        finish();
    }

    public static void launch(Context context) {
        context.startActivity(newIntent(context));
    }

    protected void handleIntent(Intent intent) {

        // A null intent is ignored.
        if (intent == null) return;

        // Answer and reject actions act at once and skip showOverLockScreen. Any other intent,
        // including the plain launch intent, only reapplies the lock-screen window settings.
        if ("solvidor_vme_action_answer".equals(intent.getAction())) {
            answerCall();

            return;
        } else if ("solvidor_vme_action_reject".equals(intent.getAction())) {
            rejectCall();
            // Only the reject path stops the foreground service here; the answer path leaves it
            // running with its answered flag set.
            InCallForegroundService.stop(this);

            return;
        }

        showOverLockScreen();
    }

    protected void showOverLockScreen() {
        final Window window = getWindow();
        window.addFlags(windowFlags);

        // From API 27 (O_MR1) the activity methods are called as well as the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
    }

    //
    // Do not allow the user to go back from the incoming call activity.  They need to take an action.
    //
    @Override public void onBackPressed() { }

    @Override protected void onCreate(Bundle savedInstanceState) {

        // If this is creating from behind the lock screen, then we need to use the window flags to
        //   allow the activity to show on top of the lock screen.
        showOverLockScreen();

        super.onCreate(savedInstanceState);
        Logger.get().debug(ILogger.eTag.ACTIVITIES,"IncomingCall:onCreate() ");

        // callInfo is null when there is no active call or the call has no contactRef. When it is
        // non-null, activeCall was present, so the isRinging check below only runs with a call in
        // place.
        callInfo = RecentCallsManager.activeCall != null ? RecentCallsManager.activeCall.contactRef : null;

        // If we have no info or are not in alert incoming, then finish.
        if ((callInfo == null) || (!RecentCallsManager.activeCall.isRinging())) {

            Logger.get().info("Finishing Activity IncomingCall due to no longer being in alertIncoming. Calling SplashScreen");

            // Close the activity.
            finish();

            // Make sure we get our user back into the app as well.
            Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
            // The splash screen is started from the application context with NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {

            // Set the audio manager.
            audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            strings = Stringer.get();

            fadeOut.setDuration(450);
            fadeIn.setDuration(450);
            fadeIn.setStartOffset(250);

            setContentView(LayoutIds.incoming_call);

            final TextView numberTypeTextView = findViewById(ViewIds.incoming_call_tv_number_type);
            final TextView nameTextView = findViewById(ViewIds.incoming_call_tv_name);
            answerButton = findViewById(ViewIds.incoming_call_answer);
            rejectButton = findViewById(ViewIds.incoming_call_reject);

            // A null or empty type label shows the localized UNKNOWN string instead.
            if (StringUtils.isNullOrEmpty(callInfo.typeLabel))
                numberTypeTextView.setText(strings.getString("UNKNOWN"));
            else
                numberTypeTextView.setText(callInfo.typeLabel);

            // We add a custom icon in front of the number type, which describes the call better
            numberTypeTextView.setCompoundDrawablesWithIntrinsicBounds(isTurnaround() ? DrawableIds.icn_turnaround_call : DrawableIds.ic_incoming_voice_call,0,0,0);

            final TextView centerMessageTextView = findViewById(ViewIds.incoming_call_layout_center_message);
            // The turnaround message is shown only for turnaround calls; its text is set either
            // way.
            centerMessageTextView.setVisibility(isTurnaround() ? View.VISIBLE : View.GONE);
            centerMessageTextView.setText(Stringer.get("CALL_TURN_AROUND_BOOMERANG_CALL"));

            // An empty display label sets displayName to UNKNOWN before the name view reads the
            // label.
            if (TextUtils.isEmpty(callInfo.getDisplayLabel()))
                callInfo.displayName = strings.getString("UNKNOWN");

            // answer and reject handlers
            answerButton.setOnClickListener(view -> answerCall());

            rejectButton.setOnClickListener(view -> rejectCall());

            nameTextView.setText(callInfo.getDisplayLabel());

            // Load in the contact's image (if there is one).
            final ImageView contactImageView = findViewById(ViewIds.incoming_call_contact_picture);

            PhotoCache.getInstance().setContactImage(getContentResolver(),
                                                     callInfo.lookupKey,
                                                     contactImageView,
                                                     contactImageView.getDrawable());

            // Call state changes arrive as local broadcasts that match the proxy's filter and go
            // to CallStateReceiver.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, VoXIPAPIProxy.receiverFilter); // Register a listener for call state changes

            // The starting intent may already carry an answer or reject action, and is handled
            // here the same way as in onNewIntent.
            handleIntent(getIntent());
        }

        // Reached on both paths of the branch above. isTurnaround is false when callInfo is null,
        // so callInfo.number is only read when contact details exist.
        if (isTurnaround()) {
            AnalyticsTracker.getInstance().sendEvent("Boomerang",
                                                     "IncomingCallView - Incoming turnaround call",
                                                     PhoneUtils.getRegionForNumber(callInfo.number),
                                                     0L);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only key-down events are handled; any other action or key returns false and is left to
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // Goes through the button's listener, so a headset answer takes the same path
                    // as a tap; once answered, the listener has been cleared and further presses
                    // do nothing.
                    answerButton.performClick();
                    return true;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    // Next and previous raise or lower the volume one step, showing the system
                    // volume UI and playing a feedback sound.
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
            }
        }

        return false;
    }

    /**
     * Finishes the screen when the broadcast state is one of the listed idle or no-call states;
     * any other state is only logged.
     */
    private class CallStateReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context,
                                        Intent intent) {

            // The state code comes from the int extra "msg", or -1 when that extra is missing.
            final eVoipState state = eVoipState.getState(intent.getIntExtra("msg", -1));

            Logger.get().debug(ILogger.eTag.VoXIP,"IncomingCall: %1$s",state.toString());

            switch (state) {
                case CallState_No_Active_Calls:
                case CallState_Inactive:
                case CallState_Idle:
                case CallState_Idle_NotAuth:
                case CallState_Idle_NotReg:
                case CallState_Idle_Busy:
                case CallState_Idle_WrongDest:
                case CallState_Idle_NoAnswer:
                case CallState_Idle_General:

                    // On idle state close the activity.
                    finish();
            }
        }
    }
}
