/*
 * Enumerates call kinds with fixed integer codes and maps a code back to its constant through a
 * table filled once when the class loads.
 */
package app.calls;

import java.util.EnumSet;
import java.util.Hashtable;

public enum CallType {
    Outgoing_Offnet        (0),
    Outgoing_DialThrough   (1),
    Incoming_Call          (2),
    Missed_Call            (3),
    Incoming_Turnaround    (4);

    private int code;

    CallType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public static CallType fromCode(int code) {
        return typeByCode.get(code);
    }

    private static final Hashtable<Integer, CallType> typeByCode = new Hashtable<>();

    static {
        for (CallType type : EnumSet.allOf(CallType.class)) {
            typeByCode.put(type.getCode(), type);
        }
    }
}
