/*
 * Enumerates product variants, each pairing a numeric version with the text prefix returned by
 * getPrefix. A nested enum lists the ways an NQT run can finish.
 */
package com.solvidor.VOIPManagerAndroid;

public enum eVoXIPVersion {
    VM(0, "VM"),
    VME(1, "VME"),
    VM_VOXIP_UI(2, "VM_VOXIP_UI"),
    VME_BRAZIL(3, "VME_BRAZIL");
    private final String prefix;
    private final int version;


    eVoXIPVersion(int iVersion, String szPrefix) {
        prefix = szPrefix;
        version = iVersion;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getVersion() {
        return version;
    }

    public enum eNQTFinishedReasons {
        NqtFinished,
        NqtCancelledByUser,
        NqtTimeout,
        NqtAlreadyRunning,
        NqtCancelledByGSM,
        NqtCancelledByNetworkChange,
        NqtCancelledByUITimer
    }

}
