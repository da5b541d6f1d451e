/*
 * Enumerates call kinds, each tied to a fixed integer code, running 0 to 14 in declaration order.
 */
package app.missedcalls;

import java.util.EnumSet;
import java.util.Hashtable;

public enum CallType {
    Incoming_Onnet(0),
    Missed_Onnet(1),
    Outgoing_Offnet(2),
    Outgoing_Onnet(3),
    Incoming_Roaming(4),
    Missed_Roaming(5),
    Missed_Onnet_Video(6),
    Incoming_Onnet_Video(7),
    Outgoing_Onnet_Video(8),
    Outgoing_Dial_Thru(9),
    Incoming_Offnet(10),
    Missed_Offnet(11),
    Incoming_Onnet_VDV(12),
    Outgoing_Onnet_VDV(13),
    Missed_Onnet_VDV(14);

    private int code;
    private static final Hashtable BY_CODE = new Hashtable<>();

    static {
        // Runs after every constant exists and files each under its boxed code in BY_CODE; the
        // codes are distinct, so no entry overwrites another.
        for (CallType callType : EnumSet.allOf(CallType.class)) {
            BY_CODE.put(callType.getCode(), callType);
        }
    }

    CallType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
