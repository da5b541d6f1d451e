/*
 * Exposes raw resource ids from the generated R class as static int fields.
 * NotificationHelper.showNotification uses jingle as the fallback sound whenever it is given a
 * sound id of 0 or less.
 */
package app.resources;

import com.solvidor.MobileExtension.R;

/**
 * Each value is copied from R.raw when the class is first initialized. Because the fields are not
 * final, callers read them at run time rather than as inlined constants.
 */
public abstract class SoundIds {
    public static int alert = R.raw.alert;
    public static int alert_incall_waiting = R.raw.alert_incall_waiting;
    public static int alert_incoming_waiting = R.raw.alert_incoming_waiting;
    public static int busy = R.raw.busy;
    public static int call_off_hold = R.raw.call_off_hold;
    public static int call_on_hold = R.raw.call_on_hold;
    public static int end_call = R.raw.end_call;
    public static int hold = R.raw.hold;
    public static int jingle = R.raw.jingle;
    public static int outgoing_text_3 = R.raw.outgoing_text_3;
    public static int ringing = R.raw.ringing;
    public static int ringing2 = R.raw.ringing2;
    public static int string_table = R.raw.string_table;
    public static int turnaround_ringtone = R.raw.turnaround_ringtone;
}
