/*
 * Creates the app's notification channels and builds or posts its call notifications through the
 * platform NotificationManager. createNotificationChannels runs once per process: it makes a
 * general and a service channel, deletes channels under an older incoming-call prefix, then calls
 * getIncomingCallChannelId. That method reuses or replaces a versioned high-importance call
 * channel, and it is called again whenever an incoming-call notification is built. The active-call
 * and missed-call builders name "channel_service" and "channel_general", which only
 * createNotificationChannels creates here, so it must run first. Both missed-call notices share id
 * 918272, which cancelMissedCallNotification removes.
 */
package app.resources;

import com.solvidor.MobileExtension.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import com.solvidor.extension.lib.Activities.InCall;
import com.solvidor.extension.lib.Activities.IncomingCall;
import com.solvidor.extension.lib.Activities.SplashScreen;
import com.solvidor.infrastructure.i18n.IVStringTable;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;

import java.util.List;

import settings.AppSettings;

public abstract class NotificationHelper {

    /**
     * Per-process guard for createNotificationChannels. It is set only after every channel step
     * has finished, so a failure part way lets the next call retry the whole sequence.
     */
    private static boolean channelsCreated = false;

    private static void cancelNotification(Context context, int notificationId) {
        getNotificationManager(context).cancel(notificationId);
    }

    /**
     * 918272 is the same id both missed-call notices are posted under, so this removes whichever
     * one is showing.
     */
    public static void cancelMissedCallNotification(Context context) {
        cancelNotification(context, 918272);
    }

    /**
     * Only ids with the older "INCOMING_CALL_VME_CHANNEL_ID_" prefix are removed. The current call
     * channels use a different prefix, so they survive this sweep.
     */
    public static void clearOldIncomingCallChannels(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // delete channels with old names
        List<NotificationChannel> allChannels = notificationManager.getNotificationChannels();
        for (NotificationChannel chan : allChannels) {
            String channelId = chan.getId();

            if (channelId.startsWith("INCOMING_CALL_VME_CHANNEL_ID_")) {
                notificationManager.deleteNotificationChannel(channelId);
                Logger.get().debug(ILogger.eTag.GENERAL, "VMENotificationService.clearOldIncomingCallNotificationChannels() deleted channelId=" + channelId);
            }
        }
    }

    /**
     * A second call in the same process does nothing. Recreating an existing channel id does not
     * override importance settings the user has changed.
     */
    public static void createNotificationChannels(Context context) {
        if (!channelsCreated) {
            NotificationManager notificationManager = getNotificationManager(context);
            NotificationChannel pushNotification = new NotificationChannel(
                    "channel_general",
                    "General",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(pushNotification);

            NotificationChannel serviceChannel = new NotificationChannel(
                    "channel_service",
                    "Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(serviceChannel);

            // Old-prefix call channels are cleared first, so the call channel that is ensured next
            // is the only one left.
            clearOldIncomingCallChannels(context);
            //  making sure one channel for calls exists
            getIncomingCallChannelId(context);
            channelsCreated = true;
        }
    }

    /**
     * Builds, but does not post, an ongoing notification for a call in progress on the
     * low-importance service channel. Tapping it, or its full-screen intent, reopens InCall. The
     * Hangup action starts InCall with the hangup action string.
     */
    public static Notification buildActiveCallNotification(Context context, ContactLookup.ContactDetails contactDetails) {
        Intent returnToCallIntent = InCall.createIntent(context);
        Intent hangupIntent = new Intent(context, InCall.class);
        hangupIntent.setAction("solvidor_vme_action_hangup");

        // On Android 12 (S) and later, a PendingIntent must declare whether it is mutable, so
        // FLAG_IMMUTABLE is added there.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // The request codes 1021 and 21 differ from those of the incoming-call intents (1011, 10,
        // 11). Because of FLAG_UPDATE_CURRENT, an intent that matched on request code would have
        // its extras overwritten.
        PendingIntent pendingReturnToCallIntent = PendingIntent.getActivity(context, 1021,
                returnToCallIntent, pendingIntentFlags);
        PendingIntent pendingHangupIntent = PendingIntent.getActivity(context, 21, hangupIntent,
                pendingIntentFlags);

        // Priority 1 and visibility 1 are NotificationCompat's PRIORITY_HIGH and
        // VISIBILITY_PUBLIC, so the call text also shows on the lock screen.
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, "channel_service")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText("Active Call")
                .setOngoing(true)
                .setPriority(1)
                .setCategory("call")
                .addAction(R.drawable.icn_reject, "Hangup", pendingHangupIntent)
                .setContentIntent(pendingReturnToCallIntent)
                .setVisibility(1)
                .setFullScreenIntent(pendingReturnToCallIntent, true);

        // With no contact details, the notification carries only the "Active Call" text and no
        // title.
        if (contactDetails != null)
            notificationBuilder.setContentTitle(contactDetails.getDisplayLabel());

        return notificationBuilder.build();
    }

    /**
     * Builds an ongoing incoming-call notification with Answer and Reject actions. Both actions
     * start the same IncomingCall intent, and only the action string differs, which is how that
     * activity can tell a tap, an answer and a reject apart.
     */
    public static Notification buildIncomingCallNotification(Context context, ContactLookup.ContactDetails contactDetails) {
        Intent returnToCallIntent = IncomingCall.newIntent(context);
        // The copies keep the component and extras of the base intent, so each action reaches the
        // same screen.
        Intent answerIntent = new Intent(returnToCallIntent);
        answerIntent.setAction("solvidor_vme_action_answer");
        Intent rejectIntent = new Intent(returnToCallIntent);
        rejectIntent.setAction("solvidor_vme_action_reject");

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingReturnToCallIntent = PendingIntent.getActivity(context, 1011,
                returnToCallIntent, pendingIntentFlags);
        // These two differ only in the action string, so they use different request codes to avoid overwriting one another.
        PendingIntent pendingAnswerIntent = PendingIntent.getActivity(context, 10, answerIntent,
                pendingIntentFlags);
        PendingIntent pendingRejectIntent = PendingIntent.getActivity(context, 11, rejectIntent,
                pendingIntentFlags);

        // Looked up on every build, so a call channel the user has lowered in importance is
        // replaced before this notification uses it.
        String channelId = getIncomingCallChannelId(context);

        // setTimeoutAfter(60000L) dismisses the notification after 60 seconds if it is still
        // showing. setGroupAlertBehavior(0) is GROUP_ALERT_ALL.
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText("Incoming Call")
                .setPriority(1)
                .setCategory("call")
                .setVisibility(1)
                .setGroupAlertBehavior(0)
                .setTimeoutAfter(60000L)
                .setOngoing(true)
                // the Answer button.
                .addAction(new androidx.core.app.NotificationCompat.Action(
                        IconCompat.createWithResource(context, R.drawable.icn_answer).setTint(Color.GREEN), "Answer", pendingAnswerIntent))
                // the Reject button.
                .addAction(R.drawable.icn_reject, "Reject", pendingRejectIntent);
        // From Android 10 (Q) the return intent is attached as a full-screen intent; on older
        // versions it is only the tap action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            notificationBuilder.setFullScreenIntent(pendingReturnToCallIntent, true);
        else
            notificationBuilder.setContentIntent(pendingReturnToCallIntent);

        if (contactDetails != null)
            notificationBuilder.setContentTitle(contactDetails.getDisplayLabel());

        return notificationBuilder.build();
    }

    /**
     * Returns the id of a usable call channel, "CALLS_NOTIFICATION_CHANNEL_ID_" plus a number. The
     * first existing channel with that prefix, at least high importance, and a suffix of 2 or more
     * is reused. Lower-importance ones, and high ones with suffix below 2, are deleted. Otherwise
     * a new number is chosen, because recreating a deleted channel id brings back its earlier user
     * settings. Example: "_2" lowered to default importance is deleted, and "_5" is created.
     */
    public static String getIncomingCallChannelId(Context context) {
        final String INCOMING_CALL_CHANNEL_ID_BASE = "CALLS_NOTIFICATION_CHANNEL_ID_";
        // grabbing the notification manager
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel good = null;
        String oldChannelId = "";

        // look through the available notification channels
        for (NotificationChannel chan : nm.getNotificationChannels()) {
            // if this is a channel for incoming calls, see if it's an old one, a bad one, or a candidate for reuse.
            String channelId = chan.getId();
            if (channelId.startsWith(INCOMING_CALL_CHANNEL_ID_BASE)) {
                int importance = chan.getImportance();
                // Records the last prefixed id seen, whether it is later reused or deleted. It is
                // only read when no channel was reused.
                oldChannelId = channelId;
                // only a channel with high importance is reused; any other one is deleted.
                if (importance >= NotificationManager.IMPORTANCE_HIGH) {
                    try {
                        // A suffix that is not a number throws. The exception is logged and the
                        // channel is still reused, as it has high importance.
                        int ver = Integer.parseInt(channelId.replace(INCOMING_CALL_CHANNEL_ID_BASE, ""));
                        if (ver < 2) {
                            // delete this old channel to clear the way for a newer version.
                            nm.deleteNotificationChannel(channelId);
                            // Skips the reuse below and keeps scanning, so a later channel of a
                            // current version can still be chosen.
                            continue;
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.get().logException(ILogger.eTag.GENERAL, "VMENotificationService.getIncomingCallNotificationChannelId()", nfe);
                    }
                    // a working channel of a current version is reused.
                    good = chan;
                    Logger.get().debug(ILogger.eTag.GENERAL, "VMENotificationService.getIncomingCallNotificationChannelId(): ", chan.toString());
                    chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    Logger.get().debug(ILogger.eTag.GENERAL, "VMENotificationService.getIncomingCallNotificationChannelId() reusing channelId=" + chan.getId());
                    // The first qualifying channel wins, and any channels after it are left
                    // unchecked.
                    break;
                } else {
                    // A channel below high importance cannot have its importance raised by the
                    // app, so it is removed and replaced.
                    nm.deleteNotificationChannel(channelId);
                }
            }
        }

        // No reusable channel was found. With no prior call channel the number is 2. Otherwise it
        // is the last seen suffix plus 3: "_1" gives 4 and "_2" gives 5. A non-numeric suffix is
        // logged and leaves 2.
        if (good == null) {
            // create a new channel - bad or no one has been found.
            int newNum = 2;
            try {
                if (!oldChannelId.isEmpty())
                    newNum = Integer.parseInt(oldChannelId.replace(INCOMING_CALL_CHANNEL_ID_BASE, "")) + 3;
            } catch (NumberFormatException nfe) {
                Logger.get().logException(ILogger.eTag.GENERAL, "VMENotificationService.getIncomingCallNotificationChannelId()", nfe);
            }

            // The new channel is silent (null sound), lights blue, is public on the lock screen,
            // and has high importance.
            NotificationChannel chan = new NotificationChannel(INCOMING_CALL_CHANNEL_ID_BASE + newNum,
                    "Calls", NotificationManager.IMPORTANCE_HIGH);
            chan.setDescription("Calls");
            chan.setSound(null, null);
            chan.enableLights(true);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            chan.setImportance(NotificationManager.IMPORTANCE_HIGH);

            good = chan;
            nm.createNotificationChannel(chan);

            Logger.get().debug(ILogger.eTag.GENERAL, "VMENotificationService.getIncomingCallNotificationChannelId() new channelId=" + chan.getId());
        }

        // Never null: good is either the reused channel or the one just created.
        return good.getId();
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts an auto-cancelling notification on "channel_general" under notificationId, replacing
     * any notice already shown under that id. Its PendingIntent uses request code 0 with
     * FLAG_UPDATE_CURRENT, so a later call with a matching intent updates the extras of the
     * earlier one.
     */
    private static void showNotification(Context context, int notificationId, Intent intent,
                                         @SuppressWarnings("SameParameterValue") int bigIconId,
                                         String tickerText, String text, String title, int numGroup, int soundId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Builds an android.resource URI from the package name and a raw resource id. A soundId of
        // 0 or less falls back to SoundIds.jingle.
        Uri sound = Uri.parse(new StringBuilder().append("android.resource://").append(context.getPackageName()).append("/")
                .append(soundId > 0 ? soundId : SoundIds.jingle).toString());

        // setNumber shows a count only from 2 upward: numGroup 1 gives 0 (no count), and 3 gives
        // 3. The lights flash for 1000 ms on and 1000 ms off.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "channel_general")
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setLights(0xffff7f00, 1000, 1000)
                .setNumber(numGroup < 2 ? 0 : numGroup)
                .setSound(sound)
                .setContentIntent(pendingIntent)
                .setContentTitle(text)
                .setContentText(title)
                .setSmallIcon(bigIconId)
                .setChannelId("channel_general");
        getNotificationManager(context).notify(notificationId, builder.build());
    }

    /**
     * Reads the missed-call count from AppSettings. An empty or null caller makes the ticker the
     * group text with the count; otherwise the ticker names the caller. The body uses the group
     * text only when the count exceeds 1. Example: count 3 with a caller gives a single-caller
     * ticker and a group body showing 3.
     */
    public static void showMissedCallNotification(Context context, String caller) {
        IVStringTable stringer = Stringer.get();
        int numMissedCalls = AppSettings.getInstance().getMissedCallCount();

        String tickerText = StringUtils.isNullOrEmpty(caller)
                ? stringer.getString("VME_NOTIFICATION_NEW_MISSED_CALL_TICKER_GROUP", Integer.valueOf(numMissedCalls))
                : stringer.getString("VME_NOTIFICATION_NEW_MISSED_CALL_TICKER_SINGLE", caller);

        String notificationText = numMissedCalls > 1
                ? stringer.getString("VME_NOTIFICATION_NEW_MISSED_CALL_NOTIFICATION_GROUP", Integer.valueOf(numMissedCalls))
                : stringer.getString("VME_NOTIFICATION_NEW_MISSED_CALL_TICKER_SINGLE", caller);


        Intent notificationIntent = SplashScreen.createMainNotificationIntent(context);
        // Extra "tab" = 0 is passed to the splash-screen intent that a tap opens.
        notificationIntent.putExtra("tab", 0);

        showNotification(context, 918272, notificationIntent,
                R.drawable.ic_notification_missed_call, tickerText,
                notificationText,
                "",
                numMissedCalls,
                0);
    }

    /**
     * Posts under the same id 918272 as the missed-call notice, so each replaces the other.
     * numGroup 0 shows no count, and soundId 0 falls back to the jingle sound.
     */
    public static void showMissedCallNoPermissionNotification(Context context) {
        Stringer.get();

        String tickerText = "";

        String notificationText = "Missed call, no permissions";


        Intent notificationIntent = SplashScreen.createMainNotificationIntent(context);

        showNotification(context, 918272, notificationIntent,
                R.drawable.ic_notification_missed_call, tickerText,
                notificationText,
                "Start dialbridge extension and turn on permissions for receiving calls",
                0,
                0);
    }
}
