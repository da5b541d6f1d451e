/*
 * register stores the application context in a static field and hooks a receiver to
 * LocalBroadcastManager. post packs the enum and payload into an Intent under fixed extra keys,
 * and each receiver unpacks them for its Listener. Events stay inside the app's process, and
 * posting works only once something has registered.
 */
package events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * Carries app events between the managers and the screens as local broadcasts. An event is an
 * action name with an enum (its result or error) and an optional payload.
 */
public class EventBus {

    private static final String EXTRA_EVENT = "event";
    private static final String EXTRA_DATA = "data";

    private static Context appContext;

    public interface Listener {
        void onEvent(Enum event, Serializable data);
    }

    /**
     * The listener is called on the main thread for each event posted under the action, until the
     * returned receiver is unregistered.
     */
    public static BroadcastReceiver register(Context context, String action, final Listener listener) {
        // Storing the application context rather than the caller's keeps the static field from
        // holding a screen.
        appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event arrives cast back to Enum, and a payload posted as null arrives as
                // null.
                listener.onEvent((Enum) intent.getSerializableExtra(EXTRA_EVENT), intent.getSerializableExtra(EXTRA_DATA));
            }
        };
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter(action));
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Pass the receiver that register returned; until it is unregistered, the listener keeps
        // being called.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Before any listener registered there is no one to tell, so the event is dropped.
     */
    public static void post(String action, Enum event, Serializable data) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
