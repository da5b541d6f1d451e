/*
 * Implements the engine's audio callbacks with one MediaPlayer and the AudioManager. Every tone
 * start goes through play, which releases whatever is playing before creating the next player and
 * records the tone's raw id in playing; the stop methods compare against that id so they end only
 * their own tone. Audio mode, speakerphone and focus go straight to AudioManager, while the
 * headset route is handed to VoXIPBluetooth, which StopVoXIPMediaManager closes along with the
 * player.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.solvidor.VxBluetooth.VoXIPBluetooth;

/**
 * Call tones and audio routing on the platform: one MediaPlayer plays one raw tone at a time, and
 * AudioManager holds the mode, the speakerphone and, through VoXIPBluetooth, the headset route. The
 * route codes are those of VoXIPAudioPlayingInterface.
 */
public class VoXIPMediaManager implements VoXIPAudioPlayingInterface {

    private final Context context;
    private final AudioManager audioManager;
    private final VoXIPBluetooth bluetooth;
    /**
     * Raw resource ids fixed at construction; each play method maps to one of them.
     */
    private final int busy, ringing, ringingCallWaiting, alert, alertCallWaiting, alertNewCallWaiting, endCall, beginHold, endHold;
    /**
     * Null whenever nothing plays; released, not just stopped, before being replaced.
     */
    private MediaPlayer player;
    /**
     * The raw id the player plays, 0 for a file and -1 for nothing.
     */
    private int playing = -1;
    /**
     * Unknown until setAudioRoute records a route.
     */
    private int audioRoute = AUDIO_ROUTE_UNKNOWN;

    /**
     * The ints are raw resource ids. hold has no method of its own; the hold cues are beginHold and
     * endHold.
     */
    public VoXIPMediaManager(Context context, VoXIPBridge.JNIVoXIPCallBack callback, int busy, int ringing, int ringingCallWaiting,
                             int alert, int alertCallWaiting, int alertNewCallWaiting, int endCall, int hold, int beginHold, int endHold) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The Bluetooth helper lives as long as this manager and is closed only by
        // StopVoXIPMediaManager.
        this.bluetooth = VoXIPBluetooth.create(context, callback);
        this.busy = busy;
        this.ringing = ringing;
        this.ringingCallWaiting = ringingCallWaiting;
        this.alert = alert;
        this.alertCallWaiting = alertCallWaiting;
        this.alertNewCallWaiting = alertNewCallWaiting;
        this.endCall = endCall;
        this.beginHold = beginHold;
        this.endHold = endHold;
    }

    /**
     * Replaces whatever plays. A tone that can't be played is logged and skipped.
     */
    private synchronized void play(int rawId, boolean loop) {
        // Releasing first keeps at most one player alive and resets playing to -1.
        stopPlaying();
        player = MediaPlayer.create(context, rawId);
        // MediaPlayer.create returns null when the resource can't be prepared; playing then stays
        // -1.
        if (player == null) {
            VoXIPLogger.LogWarn("can't play tone " + rawId);
            return;
        }
        // Set only after creation succeeds, so playing names a tone only while player is non-null.
        playing = rawId;
        player.setLooping(loop);
        player.start();
    }

    /**
     * Stops the player only while it plays the given tone.
     */
    private synchronized void stop(int rawId) {
        // E.g. if the alert replaced the ringing, StopRinging finds playing equal to alert and
        // leaves it sounding.
        if (playing == rawId) {
            stopPlaying();
        }
    }

    @Override
    public synchronized void stopPlaying() {
        if (player != null) {
            // release frees the native player outright; a new one is created for each tone.
            player.release();
            player = null;
        }
        playing = -1;
    }

    @Override public void playAlertTone() { play(alert, true); }
    @Override public void playBeginHoldTone() { play(beginHold, false); }
    @Override public void playEndHoldTone() { play(endHold, false); }
    /**
     * Calls both stops, so whichever hold cue is playing ends.
     */
    @Override public void stopHoldTone() { stop(beginHold); stop(endHold); }
    @Override public void playBusyTone() { play(busy, false); }
    @Override public void playEndCallTone(boolean isLocalDisconnect) { play(endCall, false); }
    @Override public void stopBlueTooth() { bluetooth.setBluetoothOff(); }
    @Override public void playIncomingCallWaitingTone() { play(alertNewCallWaiting, true); }
    @Override public void stopIncomingCallWaitingTone() { stop(alertNewCallWaiting); }
    @Override public void playInCallWaitingTone() { play(alertCallWaiting, true); }
    @Override public void stopInCallWaitingTone() { stop(alertCallWaiting); }
    @Override public void StartRinging() { play(ringing, true); }
    /**
     * Covers StartCallWaitingDialTone too, since that plays ringingCallWaiting.
     */
    @Override public void StopRinging() { stop(ringing); stop(ringingCallWaiting); }
    @Override public void StartCallWaitingDialTone() { play(ringingCallWaiting, true); }
    /**
     * The same looping alert as playAlertTone, so StopIncomingAlertSound also ends that one.
     */
    @Override public void StartIncomingAlertSound() { play(alert, true); }
    @Override public void StartIncomingAlertSound(int contactContentProviderIndex) { play(alert, true); }
    @Override public void StopIncomingAlertSound() { stop(alert); }
    /**
     * The id check comes first and holds only while player is non-null, so player.isPlaying is
     * never reached on null.
     */
    @Override public synchronized boolean isIncomingAlertSoundPlaying() { return playing == alert && player.isPlaying(); }

    @Override
    public synchronized void PlayFile(String fileName, boolean loop, boolean isInterrupt) {
        stopPlaying();
        player = MediaPlayer.create(context, Uri.parse(fileName));
        if (player == null) {
            VoXIPLogger.LogWarn("can't play " + fileName);
            return;
        }
        // 0 marks a file; stop is only called with resource ids, so only stopPlaying or another
        // play ends a file.
        playing = 0;
        player.setLooping(loop);
        player.start();
    }

    @Override public void setAudioInNormalMode() { audioManager.setMode(AudioManager.MODE_NORMAL); }
    @Override public void setAudioInRingtoneMode() { audioManager.setMode(AudioManager.MODE_RINGTONE); }
    /**
     * MODE_IN_COMMUNICATION is the platform mode for voice-over-IP calls.
     */
    @Override public void setAudioInCallMode() { audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION); }
    @Override public void setSpeakerphoneOn(boolean isOn) { audioManager.setSpeakerphoneOn(isOn); }
    @Override public boolean isSpeakerphoneOn() { return audioManager.isSpeakerphoneOn(); }

    /**
     * Other apps' media pause for the call and resume after it.
     */
    @Override
    public void PauseMediaPlayer() {
        // A null listener means no focus-change callbacks come back; abandonAudioFocus(null) below
        // gives the same request up.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void RestartMediaPlayer() {
        audioManager.abandonAudioFocus(null);
    }

    /**
     * -1 only records that the route is unknown; 0, 1 and 2 switch the speakerphone and the headset.
     */
    @Override
    public synchronized void setAudioRoute(int route) {
        // Stored before acting, so getAudioRoute reports any value passed, even one that switches
        // nothing.
        audioRoute = route;
        if (route == AUDIO_ROUTE_EARPIECE || route == AUDIO_ROUTE_SPEAKER) {
            // Bluetooth goes off before the speaker is set, so the call leaves the headset for the
            // phone.
            bluetooth.setBluetoothOff();
            audioManager.setSpeakerphoneOn(route == AUDIO_ROUTE_SPEAKER);
        } else if (route == AUDIO_ROUTE_BLUETOOTH) {
            // The speaker goes off first so the headset route isn't shared with the loudspeaker.
            audioManager.setSpeakerphoneOn(false);
            bluetooth.setBluetoothOn();
        }
    }

    @Override
    public synchronized int getAudioRoute() {
        // The last recorded route, not one queried from the system.
        return audioRoute;
    }

    public boolean isBluetoothRouteAvailable() {
        return bluetooth.isBluetoothConnected();
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    public void logAudioState(String from) {
        VoXIPLogger.LogDebug(from + ": mode=" + audioManager.getMode() + " speaker=" + audioManager.isSpeakerphoneOn()
                + " route=" + getAudioRoute() + " bluetoothAudio=" + bluetooth.isAudioThroughBluetooth());
    }

    public void StopVoXIPMediaManager() {
        // Tones stop before the headset helper closes.
        stopPlaying();
        bluetooth.Close();
    }
}
