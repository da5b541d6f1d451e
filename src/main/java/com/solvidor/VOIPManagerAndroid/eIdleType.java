/*
 * Enumerates the idle kinds, each with a numeric code and a text label. A constant can be resolved
 * from either one through lookup tables built once when the enum loads.
 */
package com.solvidor.VOIPManagerAndroid;

import java.util.Hashtable;

public enum eIdleType {
    Idle_Simple(0, "IdleSimple"),
    Idle_Transfer(1, "IdleTransfer");

    private static final Hashtable typeMap = new Hashtable();
    private static final Hashtable stringMap = new Hashtable();

    static {
        for (final eIdleType type : values()) {
            typeMap.put(type.getType(), type);
            stringMap.put(type.getString(), type);
        }
    }

    private int type;
    private String label;

    eIdleType(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return this.type;
    }

    public String getString() {
        return this.label;
    }

    /**
     * Returns null for a code or label with no constant; for example, getType(1) gives
     * Idle_Transfer and getType(2) gives null.
     */
    public static eIdleType getType(int type) {
        return (eIdleType) typeMap.get(type);
    }

    public static eIdleType getType(String label) {
        return (eIdleType) stringMap.get(label);
    }


}
