/*
 * Keeps a started service alive for the length of a call and keeps one call notification, id 840,
 * in step with RecentCallsManager.activeCall. Callers use the static start, setAnswered and stop
 * helpers. onCreate takes wake locks, subscribes to the VoXIP LiveData streams and schedules a
 * first refresh one second later; each onStartCommand, IncomingCall lifecycle change or contact
 * change runs refreshCallNotification again. That method picks the notification from the call's
 * state, then either promotes the service to the foreground or just re-posts the notification,
 * based on isForeground and the latched callAnswered flag. The service stops itself when
 * hasVoxipActivity turns false, and onDestroy releases the locks and removes the notification.
 */
package com.solvidor.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.solvidor.extension.lib.Activities.IncomingCall;
import com.solvidor.extension.lib.Activities.SplashScreen;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.util.concurrent.TimeUnit;

import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import androidx.core.app.NotificationCompat;
import app.resources.ContactLookup.ContactDetails;
import app.resources.DrawableIds;
import app.resources.NotificationHelper;

public class InCallForegroundService extends LifecycleService {

    private static final long startTimeMillis = System.currentTimeMillis();

    /**
     * Static so callers can ask through isRunning without a reference to the service instance.
     */
    private static boolean running = false;
    /**
     * Set once startForeground has been attempted; decides whether later refreshes promote the
     * service or only re-post notification 840. It is reset only in onDestroy.
     */
    private boolean isForeground = false;

    private NotificationManager notificationManager;
    private PowerManager.WakeLock cpuWakeLock;
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Latches to true from the first intent whose CALL_ANSWERED extra is true; later intents
     * cannot turn it back to false.
     */
    private boolean callAnswered = false;
    /**
     * Kept so onDestroy can drop the delayed first refresh if the service ends within its first
     * second.
     */
    private Handler startHandler;

    /**
     * Holds the proximity lock only while something is near and the active call is in progress,
     * and drops it as soon as nothing is near. When the device has no proximity wake lock,
     * proximityWakeLock stays null and this observer changes nothing.
     */
    private final Observer<Boolean> proximityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(final Boolean isNear) {
            handleProximityChange(isNear);
        }
        @SuppressWarnings("deprecation")
        public void handleProximityChange(final Boolean isNear) {
            if (isNear != null && proximityWakeLock != null) {
                final boolean isProximityLock = proximityWakeLock.isHeld();
                // Checking isHeld first avoids stacking acquisitions; for example, near with the
                // lock already held matches neither branch and changes nothing.
                if (!isProximityLock && isNear) {
                   if(RecentCallsManager.activeCall != null && RecentCallsManager.activeCall.isInProgress()) {
                       setProximityWakeLock(true);
                   }
                } else if (isProximityLock && !isNear) {
                    setProximityWakeLock(false);
                }
            }
        }
    };

    /**
     * Fallback notification, used when the call has no contact details or is ringing but not
     * incoming; tapping it opens SplashScreen.
     */
    private Notification createGeneralNotification() {
        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:createGeneralNotification() invoked.");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"channel_service");
        Intent notificationIntent = new Intent(this, SplashScreen.class);
        // SINGLE_TOP with CLEAR_TOP reuses a SplashScreen already at the top instead of stacking
        // another.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required on Android 12 and later; FLAG_UPDATE_CURRENT makes an
        // existing PendingIntent under request code 299 take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 299, notificationIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        return builder
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentIntent(pendingIntent)
                .setContentText(Stringer.get("VME_NOTIFICATION_MESSAGE"))
                .build();
    }
    private Notification createIncomingCallNotification(final ContactDetails contactDetails) {
        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:createIncomingCallNotification() invoked.");
        return NotificationHelper.buildIncomingCallNotification(this, contactDetails);
    }

    /**
     * Looked up lazily and cached, so the system service is fetched at most once per instance.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * True for API levels above 28 (Pie), that is Android 10 (Q) and later.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }
    /**
     * With activate true it acquires with a 60-minute timeout, after which the system drops the
     * lock even if it is never released. It expects proximityWakeLock to be non-null, which its
     * only caller checks. Runtime errors from acquire or release are logged and swallowed.
     */
    @SuppressWarnings("deprecation")
    private void setProximityWakeLock(final boolean activate){
        try {
            if (activate) {
                proximityWakeLock.acquire(TimeUnit.MINUTES.toMillis(60));
            } else if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        } catch (final RuntimeException e) {
            Logger.get().logException(ILogger.eTag.GENERAL, "InCallForegroundService:setProximityWakeLock()", e);
        }
    }
    /**
     * Promotes the service only when callAnswered is set and it is not yet in the foreground; in
     * every other case it replaces notification 840 in place.
     */
    private void showNotificationForCallAnswered(final NotificationManager notificationManager, final ContactDetails contactDetails) {
        if (callAnswered && !isForeground) {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:showNotificationForCallAnswered() - start foregroundService");
            startCallNotificationForeground(840, NotificationHelper.buildActiveCallNotification(this, contactDetails));
        } else {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:showNotificationForCallAnswered() - modify notification");
            notificationManager.notify(840, NotificationHelper.buildActiveCallNotification(this, contactDetails));
        }
    }
    /**
     * Same rule as for answered calls, so a ringing call that has not been answered is shown with
     * notify and does not by itself put the service in the foreground.
     */
    private void showNotificationForIncomingCall(final NotificationManager notificationManager, final ContactDetails contactDetails) {
        if (callAnswered && !isForeground) {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:showNotificationForIncomingCall() - start foregroundService");
            startCallNotificationForeground(840, createIncomingCallNotification(contactDetails));
        } else {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:showNotificationForIncomingCall() - modify notification");
            notificationManager.notify(840, createIncomingCallNotification(contactDetails));
        }
    }
    /**
     * Outgoing calls skip the callAnswered check: the first refresh promotes the service and later
     * ones update the notification.
     */
    private void showNotificationForOutgoingCall(final NotificationManager notificationManager, final ContactDetails contactDetails) {
        if (isForeground) {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:showNotificationForOutingCall() - modify notification");
            notificationManager.notify(840, NotificationHelper.buildActiveCallNotification(this, contactDetails));
        } else {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:showNotificationForOutingCall() - start foregroundService");
            startCallNotificationForeground(840, NotificationHelper.buildActiveCallNotification(this, contactDetails));
        }
    }

    /**
     * Every start and update goes through this intent; onStartCommand reads the CALL_ANSWERED
     * extra, and repeated calls reach the running instance rather than creating a new one.
     */
    public static void startCallService(final Context context, final boolean callAnswered){
        final Intent serviceIntent = new Intent(context, InCallForegroundService.class);
        serviceIntent.putExtra("CALL_ANSWERED", callAnswered);
        context.startService(serviceIntent);
    }

    /**
     * isForeground is set before the call, so it stays true even when startForeground throws; in
     * that case the notification is posted normally so it is still visible.
     */
    private void startCallNotificationForeground(final int id,
            final Notification thenotification) {
        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:startCallNtfnForeground()");
        try {
            isForeground = true;
            // From API 34 the service type argument is passed; earlier levels use the two-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(id, thenotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(id, thenotification);
            }
        } catch (Exception e) {
            Logger.get().logException(ILogger.eTag.GENERAL, "InCallForegroundService:startCallNtfnForeground(): ", e);
            getNotificationManager().notify(id, thenotification);
        }
    }

    /**
     * Synchronized so that overlapping callers apply one notification choice at a time.
     */
    synchronized private void refreshCallNotification() {

        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:startForeground()");

        // Reads the shared active call once, so every branch below works on the same session even
        // if the field changes meanwhile.
        final CallSession call = RecentCallsManager.activeCall;

        // With no active call nothing is shown or changed, and the service keeps whatever
        // notification it already has.
        if (call == null)
            return;

        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:startForeground() - 1");

        final ContactDetails contact = call.contactRef;
        final NotificationManager notificationManager = getNotificationManager();
        // Branch order matters: a missing contact wins over every state, then outgoing, then
        // ringing, and anything else is treated as answered. For example, an incoming call that is
        // ringing with a contact goes to showNotificationForIncomingCall; the same call after it
        // stops ringing goes to showNotificationForCallAnswered.
        if (contact == null) {
            // Unlike the other branches, this one calls startForeground even when the service is
            // already in the foreground.
            startCallNotificationForeground(
                    840, createGeneralNotification());
        } else if (call.isOutgoing()) {
            showNotificationForOutgoingCall(notificationManager, contact);
        } else if (call.isRinging()) {
            if (call.isIncoming())
                showNotificationForIncomingCall(notificationManager, contact);
            else {
                Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:startForeground() - contact details missing");
                if (callAnswered && !isForeground) {
                    startCallNotificationForeground(
                            840, createGeneralNotification());
                } else {
                    notificationManager.notify(
                            840, createGeneralNotification());
                }
            }
        } else {
            showNotificationForCallAnswered(notificationManager, contact);
        }

        // Runs after the notification choice for every non-null call; a missed call also posts a
        // separate missed-call notification, with null as the second argument.
        if (call.callType == CallType.Missed_Call) {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:startForeground() - missed call notification");
            NotificationHelper.showMissedCallNotification(this, null);
        }
        else {
            Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:startForeground() - ended");
        }
    }

    /**
     * Handler() binds to the looper of the calling thread, here the main thread from onCreate; the
     * first refresh runs 1000 ms later whether or not an onStartCommand refresh came first.
     */
    private void scheduleStartForeground() {
        startHandler = new Handler();
        startHandler.postDelayed(this::refreshCallNotification, 1000);
    }

    /**
     * stopService ends the service however many start calls came before, which leads to onDestroy.
     */
    public static void stopCallService(final Context context){
        final Intent stopIntent = new Intent(context, InCallForegroundService.class);
        context.stopService(stopIntent);
    }

    public static void start(final Context context) {
        startCallService(context, false);
    }

    /**
     * Passing false never clears a latched true; see onStartCommand.
     */
    public static void setAnswered(final Context context, final boolean callAnswered) {
        startCallService(context, callAnswered);
    }

    public static void stop(final Context context) {
        stopCallService(context);
    }

    /**
     * True from onCreate to onDestroy.
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Delegates so that LifecycleService still dispatches its lifecycle event for binding.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:onCreate()");

        // The posted refresh cannot run before onCreate returns, because both run on the main
        // thread.
        scheduleStartForeground();

        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release.
        final int cpuFlags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(cpuFlags, "VBC:InCallForegroundService:wakelock");

        // The one-minute timeout lets the system drop the lock by itself; onDestroy releases it
        // sooner if it is still held.
        cpuWakeLock.acquire(TimeUnit.MINUTES.toMillis(1));

        // Without support the proximity lock stays null, and the proximity observer makes no
        // change.
        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            @SuppressWarnings("deprecation")
            final int proximityFlag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
            proximityWakeLock = powerManager.newWakeLock(proximityFlag, "VBC:PROXIMITY_SCREEN_OFF_WAKE_LOCK");
        }

        // Each lifecycle change reported by IncomingCall rebuilds the notification; the argument
        // is ignored because refreshCallNotification reads RecentCallsManager.activeCall itself.
        IncomingCall.observeLifecycle(this, activeCall -> refreshCallNotification());

        // These observers are bound to this service's lifecycle, so they stop being called once it
        // is destroyed.
        VoXIPReceiver.hasContactChangeActivity.observe(
                this,
                hasContactChangeActivity -> {
                    if (hasContactChangeActivity)
                        refreshCallNotification();
                }
        );

        // LiveData passes its current value once the lifecycle reaches STARTED, so if
        // hasVoxipActivity is already false, the service stops right after it starts.
        VoXIPReceiver.hasVoxipActivity.observe(
                this,
                hasVoXIPActivity -> {
                    if (!hasVoXIPActivity) {
                        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:hasVoxipActivity = false, stopSelf()");
                        this.stopSelf();
                    }
                }
        );

        VoXIPReceiver.isProximityNear.observe(
                this,
                proximityObserver
        );
    }

    @Override
    public void onDestroy() {
        // super.onDestroy moves the lifecycle to DESTROYED, which removes the LiveData observers
        // before the cleanup below.
        super.onDestroy();
        running = false;
        // Drops the pending first refresh, which would otherwise run on a destroyed service.
        if (startHandler != null) {
            startHandler.removeCallbacksAndMessages(null);
        }
        // Removes the notification when it was shown through startForeground; the cancel at the
        // end covers the case where it was only posted with notify.
        stopForeground(true);
        isForeground = false;
        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:onDestroy()");
        // Each lock is checked with isHeld, since its timeout may already have released it.
        if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
            try {
                cpuWakeLock.release();
            } catch (RuntimeException e) {
                Logger.get().logException(ILogger.eTag.GENERAL, "InCallForegroundService:onDestroy()", e);
            }
        }
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            try {
                proximityWakeLock.release();
            } catch (RuntimeException e) {
                Logger.get().logException(ILogger.eTag.GENERAL, "InCallForegroundService:onDestroy()", e);
            }
        }
        getNotificationManager().cancel(840);
    }

    @Override
    public int onStartCommand(
            final Intent intent,
            final int flags,
            final int startId){
        Logger.get().debug(ILogger.eTag.GENERAL, "InCallForegroundService:onStartCommand()");
        // Moves the service's lifecycle to STARTED, which the LiveData observers of onCreate need.
        super.onStartCommand(intent, flags, startId);

        // Only a false flag is overwritten, which keeps an answered state across later intents;
        // for example, start() always sends false.
        if (!callAnswered) {
            callAnswered = intent.getBooleanExtra("CALL_ANSWERED", false);
        }
        refreshCallNotification();

        // If the process is killed, the system does not recreate the service until a new start
        // call arrives.
        return START_NOT_STICKY;
    }
}
