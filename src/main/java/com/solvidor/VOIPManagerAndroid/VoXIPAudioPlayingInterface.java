package com.solvidor.VOIPManagerAndroid;

/**
 * Contract for call tones, ringing, alert sounds and audio routing. The route constants are the
 * codes setAudioRoute takes and getAudioRoute returns; -1 is a route outside 0–2.
 */
public interface VoXIPAudioPlayingInterface {

    //constants for different audio routes.
    int AUDIO_ROUTE_BLUETOOTH = 2;
    int AUDIO_ROUTE_SPEAKER = 1;
    int AUDIO_ROUTE_EARPIECE = 0;
    int AUDIO_ROUTE_UNKNOWN = -1;

    /**
     * will start playing the alert progress tone (ringback tone).
     */
    void playAlertTone();
    /**
     * Hold tones come as begin and end cues, and stopHoldTone ends whichever is playing.
     */
    void playBeginHoldTone();
    void playEndHoldTone();
    void stopHoldTone();
    /**
     * will start playing the fast busy tone.
     */
    void playBusyTone();
    /**
     * will start playing the call disconnect tone.
     * @param isLocalDisconnect if true, it is a local disconnect, otherwise its a remote disconnect.
     */
    void playEndCallTone(boolean isLocalDisconnect);
    /**
     * stop playing any audio that is currently playing
     */

    void stopPlaying();
    void stopBlueTooth();
    /**
     * Each call-waiting tone has its own stop method, separate from stopPlaying.
     */
    void playIncomingCallWaitingTone();
    void stopIncomingCallWaitingTone();
    void playInCallWaitingTone();
    void stopInCallWaitingTone();

    /**
     * play audio file
     * @param fileName    - the audio file to play
     * @param loop        - loop the playing using media player
     * @param isInterrupt - boolean that tells is the file is interruptive
     */
    void PlayFile(String fileName, boolean loop, boolean isInterrupt);

    /**
     * begin playing the ringtone.
     */
    void StartRinging();

    /**
     * stop playing the ringtone that was set using "StartRinging"
     */
    void StopRinging();

    void StartCallWaitingDialTone();

    /**
     * play the incoming call alert sound, with the default sound.
     */
    void StartIncomingAlertSound();

    /**
     * start playing the incoming call alert sound.
     * @param contactContentProviderIndex : the index in the content provider for the contact.
     */
    void StartIncomingAlertSound(int contactContentProviderIndex);

    /**
     * stop playing the incoming call alert sound if it was playing.
     */
    void StopIncomingAlertSound();

    /**
     * check if the incoming call alert sound is currently playing.
     * @return true if the incoming call alert sound is currently playing.
     */
    boolean isIncomingAlertSoundPlaying();

    /**
     * Three modes: normal, ringtone and in-call. Call before playing the audio that belongs to
     * each.
     */
    void setAudioInNormalMode();

    void setAudioInRingtoneMode();

    void setAudioInCallMode();

    void  setSpeakerphoneOn(boolean isOn);

    /**
     * @return the speaker phone state.
     */
    boolean isSpeakerphoneOn();

    void PauseMediaPlayer();

    void RestartMediaPlayer();

    /**
     * method to set the audio route to a different route. Routes that are used:
     * 0 = EARPIECE
     * 1 = SPEAKER
     * 2 = BLUETOOTH
     * @param audioRoute - enum of the audio route order to set
     */
    void setAudioRoute(int audioRoute);

    /**
     * method to get an active audio route.
     * @return enum of the active audio route
     */
    int getAudioRoute();
}
