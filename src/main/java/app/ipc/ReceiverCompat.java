/*
 * Wraps receiver registration so callers need not branch on which registerReceiver overload to
 * use.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers receivers, passing the exported flag where the flags overload is supported.
 */
public abstract class ReceiverCompat extends z.a_2 {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // When ReceiverFlags.isSupported() is true, the three-argument overload runs with
        // RECEIVER_EXPORTED; otherwise the two-argument overload runs with no flags.
        if (ReceiverFlags.isSupported()) {
            int flags = 0;
            if (ReceiverFlags.isSupported()) {
                flags = Context.RECEIVER_EXPORTED;
            }
            return context.registerReceiver(receiver, filter, flags);
        }
        return context.registerReceiver(receiver, filter);
    }
}
