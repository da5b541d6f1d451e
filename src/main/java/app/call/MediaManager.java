/*
 * Maps call-state events from the VoXIP engine onto audio actions: tones, ringtone, audio mode and
 * route, in-call locks, proximity sensor and Wi-Fi restore. Each static handler fetches the audio,
 * device or connectivity interface it needs from the VoXIPAPIProxy singleton. If any of them is
 * null, the handler logs and returns early; otherwise it branches on flags such as whether a
 * call-waiting call exists. onCallIncoming and onMakeCall acquire in-call locks, start the
 * proximity sensor and pause the media player, and onCallIdle with no waiting call reverses these.
 * getInstance throws NotInitializedException when the proxy was never initialized, and only
 * onCallMediaStreamChange catches it.
 */
package app.call;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.VoXIPAudioPlayingInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPConnectivityInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaultsInternal;
import com.solvidor.VOIPManagerAndroid.VoXIPDeviceInterface;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

/**
 * Handles VoXIP callbacks and controls tones and other media.
 *
 */

public abstract class MediaManager {

    /**
     * Puts audio into in-call mode and applies the route the remote side asked for. If the
     * end-of-call flag is set, it also turns Wi-Fi back on.
     */
    public static void onCallConfirmed(boolean wasCallWaitingExists, int remoteAudioRoute) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallConfirmed");
        VoXIPConnectivityInterface voxipConnectivityInterface = VoXIPAPIProxy.getInstance().getConnectivityInterface();
        VoXIPAudioPlayingInterface voxipAudioPlayingInterface = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        if (voxipAudioPlayingInterface == null || voxipConnectivityInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        voxipAudioPlayingInterface.setAudioInCallMode();
        VoXIPAPIProxy.getInstance().setInitialCallAudioRoute(remoteAudioRoute);
        if (VoXIPDefaultsInternal.isShouldEnableWifiAtEndOfCall) {
            // The flag is cleared before Wi-Fi is re-enabled so the restore happens once.
            // onCallIdle checks the same flag, so whichever handler runs first consumes it.
            VoXIPDefaultsInternal.isShouldEnableWifiAtEndOfCall = false;
            voxipConnectivityInterface.setWifiEnabled(true);
        }
    }

    public static void onCallConnected(String parameter, boolean isUnHoldWasPressFromApp, boolean isCallWaitingExists, boolean isUnHoldWasPulledByService, int remoteAudioRoute, Context applicationContext) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallConnected - Param=" + parameter + ", isCallWaitingExists=" + isCallWaitingExists);
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        if (audio == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        // A null parameter and "in" in any letter case take the incoming branch. "out" and
        // "unhold" match only exactly, so a value such as "OUT" matches no branch and nothing is
        // done.
        if (parameter != null && !parameter.equalsIgnoreCase("in")) {
            if (parameter.compareTo("out") == 0) {
                audio.StopRinging();
                audio.setAudioInCallMode();
            } else if (parameter.compareTo("unhold") == 0) {
                // The end-hold tone plays only when the service, not the user, took the call off
                // hold.
                if(isUnHoldWasPulledByService){
                    audio.playEndHoldTone();
                }
                // While another call is waiting, the mode and route are left alone. Otherwise
                // in-call mode is set and the interface route is reset to -1 before the remote
                // route is applied again below.
                if (!isCallWaitingExists) {
                    audio.setAudioInCallMode();
                    audio.setAudioRoute(-1);
                }
                VoXIPAPIProxy.getInstance().setInitialCallAudioRoute(remoteAudioRoute);
            }
        } else {
            // Answered incoming call. With another call present, the incoming waiting tone is
            // replaced by the in-call waiting tone. Otherwise the ringtone started in
            // onCallIncoming is stopped.
            if (isCallWaitingExists) {
                audio.stopIncomingCallWaitingTone();
                audio.playInCallWaitingTone();
            } else {
                RingtonePlayer.stopPlaying(applicationContext);
            }
            audio.setAudioInCallMode();
        }
    }

    public static void onCallIdle(boolean isUserBusy, boolean isActiveCall, boolean isCallWaitingExists, boolean isRemoteCallHold, Context applicationContext) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallIdle: isBusy=" + isUserBusy + ", isActiveCall=" + isActiveCall + ", isCallWaitingExists=" + isCallWaitingExists);
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        VoXIPDeviceInterface voxipDeviceInterface = VoXIPAPIProxy.getInstance().getDeviceInterface();
        VoXIPConnectivityInterface voxipConnectivityInterface = VoXIPAPIProxy.getInstance().getConnectivityInterface();
        if (audio == null || voxipDeviceInterface == null || voxipConnectivityInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        // With no waiting call, audio is torn down completely. The ringtone stops and then a busy
        // or end-call tone plays, depending on isUserBusy.
        if (!isCallWaitingExists) {
            RingtonePlayer.stopPlaying(applicationContext);
            if (isUserBusy) {
                audio.playBusyTone();
            } else {
                audio.playEndCallTone(true);
            }
            // Reverses the setup done in onCallIncoming and onMakeCall: the in-call locks are
            // released and the proximity sensor is stopped.
            VoXIPAPIProxy.getInstance().releaseIncallLocks();
            voxipDeviceInterface.StopProximitySensor();
            if (VoXIPDefaultsInternal.isShouldEnableWifiAtEndOfCall) {
                VoXIPDefaultsInternal.isShouldEnableWifiAtEndOfCall = false;
                voxipConnectivityInterface.setWifiEnabled(true);
            }
            // Bluetooth is stopped and the media player restarted. The route goes back to 0 and
            // the speaker is turned off before normal mode is set, so no speaker or Bluetooth
            // setting carries over.
            audio.stopBlueTooth();
            audio.RestartMediaPlayer();
            audio.setAudioRoute(0);
            audio.setSpeakerphoneOn(false);
            audio.setAudioInNormalMode();
        } else {
            // With a call still waiting, only this call's sounds are handled. The end-call tone
            // plays with false, and the hold tone keeps playing while the remote side still holds
            // the call.
            if (isActiveCall) {
                audio.playEndCallTone(false);
                if (!isRemoteCallHold) {
                    audio.stopHoldTone();
                }
            }
            audio.stopInCallWaitingTone();
            audio.stopIncomingCallWaitingTone();
        }
    }

    public static void onCallInProgress(String parameter, boolean isCallWaitingExists, int remoteAudioRoute) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallInProgress");
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        if (audio == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        // Unlike onCallConnected, the parameter is dereferenced without a null check, so it must
        // not be null. Only "out" stops the ringing and applies the remote route.
        if (parameter.equals("out")) {
            audio.StopRinging();
            VoXIPAPIProxy.getInstance().setInitialCallAudioRoute(remoteAudioRoute);
        }
    }

    public static void onCallIncoming(boolean isCallWaitingExists, boolean isCallWaitingWithConnect, int remoteAudioRoute, Context applicationContext) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallIncoming: " + isCallWaitingExists);
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        VoXIPDeviceInterface voxipDeviceInterface = VoXIPAPIProxy.getInstance().getDeviceInterface();
        if (audio == null || voxipDeviceInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        // A fresh incoming call gets the full setup. Locks are taken, media is paused, the
        // proximity sensor starts, 3G handling runs, and then ringtone mode is set before the
        // ringtone plays. When the call arrives while another is connected, only the waiting tone
        // plays.
        if (!isCallWaitingWithConnect) {
            VoXIPAPIProxy.getInstance().acquireIncallLocks(false);
            audio.PauseMediaPlayer();
            voxipDeviceInterface.StartProximitySensor();
            VoXIPAPIProxy.getInstance().handle3GConnectivityCall();
            audio.setAudioInRingtoneMode();
            RingtonePlayer.playRingtone(applicationContext, remoteAudioRoute);
        } else {
            audio.playIncomingCallWaitingTone();
        }
    }

    public static void onCallOnHold(boolean isCallWaitingExist, boolean isActiveCalls, boolean isRemoteActiveCallHold) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallOnHold: isCallWaitingExists=" + isCallWaitingExist + ", isActiveCall=" + isActiveCalls + ", isActiveCallInRemoteHold=" + isRemoteActiveCallHold);
        // When no call is waiting, the proxy is never consulted, so NotInitializedException cannot
        // arise on that path.
        if (isCallWaitingExist) {
            VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
            if (audio == null) {
                Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
                return;
            }
            // The hold tone stops only when there is no active call and the remote side is not
            // holding one.
            if (!isActiveCalls && !isRemoteActiveCallHold) {
                audio.stopHoldTone();
            }
        }
    }

    public static void onCallRemoteHold() {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnCallRemoteHold");
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        if (audio == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        audio.playBeginHoldTone();
    }

    public static void onHeadsetChange(boolean isHeadSetInserted, boolean isCallWaitingExists, int remoteAudioRoute) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnHeadsetChange");
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        if (audio == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        if (!isHeadSetInserted) {
            // This reads the audio interface's own route, not the proxy's audioRoute field. After
            // the headset is unplugged, the remote route is reapplied only when that route is 0.
            if (audio.getAudioRoute() == 0) {
                VoXIPAPIProxy.getInstance().setInitialCallAudioRoute(remoteAudioRoute);
            }
        } else {
            // Plugging in a headset forces route 0. The proxy then sets 0 again and sends the
            // earpiece-on state to the engine.
            audio.setAudioRoute(0);
            VoXIPAPIProxy.getInstance().routeAudioThroughHeadset();
        }
    }

    public static void onMakeCall(boolean isCallWaitingExists) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnMakeCall");
        VoXIPAudioPlayingInterface audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        VoXIPDeviceInterface voxipDeviceInterface = VoXIPAPIProxy.getInstance().getDeviceInterface();
        if (audio == null || voxipDeviceInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        // Same setup as an incoming call, except that no ringtone mode or ringtone is started.
        VoXIPAPIProxy.getInstance().acquireIncallLocks(false);
        voxipDeviceInterface.StartProximitySensor();
        audio.PauseMediaPlayer();
        VoXIPAPIProxy.getInstance().handle3GConnectivityCall();
    }

    public static void onRingtoneChange(String param) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - OnRingtoneChange");
        VoXIPAudioPlayingInterface voxipAudioPlayingInterface = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        if (voxipAudioPlayingInterface == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - VoXIPService did not start yet. Returning.");
            return;
        }
        if (param == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager - NULL parameter provided. Returning.");
            return;
        }
        // Values other than these two are ignored without logging.
        if (param.equals("ring-waiting")) {
            voxipAudioPlayingInterface.StartCallWaitingDialTone();
        } else if (param.equals("ringing")) {
            voxipAudioPlayingInterface.StartRinging();
        }
    }

    public static void onCallMediaStreamChange(int remoteAudioRoute) {
        Logger.get().debug(ILogger.eTag.VoXIP, "MediaManager - onCallMediaStreamChange");
        VoXIPAudioPlayingInterface audio = null;
        // Unlike the other handlers, a proxy that was never initialized is caught here. The stack
        // trace is printed, audio stays null and the check below returns.
        try {
            audio = VoXIPAPIProxy.getInstance().getAudioPlayingInterface();
        } catch (VoXIPAPIProxy.NotInitializedException e) {
            e.printStackTrace();
        }
        if (audio == null) {
            Logger.get().error(ILogger.eTag.VoXIP, "MediaManager::onCallMediaStreamChange - VoXIPService did not start yet. Returning.");
            return;
        }
        audio.setAudioInCallMode();
        // A second catch is needed because getInstance is called again.
        try {
            VoXIPAPIProxy.getInstance().setInitialCallAudioRoute(remoteAudioRoute);
        } catch (VoXIPAPIProxy.NotInitializedException e) {
            e.printStackTrace();
        }
    }

}
