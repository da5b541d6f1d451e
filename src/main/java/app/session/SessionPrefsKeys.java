/*
 * Builds per-process preference keys for session data and settings by embedding the current
 * process name, Base64-encoded once when the class loads.
 */
package app.session;

import android.util.Base64;

import app.utils.Strings;

public final class SessionPrefsKeys {
    public static final SessionPrefsKeys INSTANCE = new SessionPrefsKeys();
    /**
     * Flags 10 combine URL_SAFE and NO_WRAP, so the encoded name contains no line breaks and no
     * '+' or '/'.
     */
    private static final String encodedProcessName = Base64.encodeToString(Strings.toBytes(ProcessUtils.instance.getProcessName()), 10);
    private static final String sessionDataKey = "firebase_session_" + encodedProcessName + "_data";
    private static final String sessionSettingsKey = "firebase_session_" + encodedProcessName + "_settings";

    private SessionPrefsKeys() {
    }

    public final String getSessionDataKey() {
        return sessionDataKey;
    }

    public final String getSessionSettingsKey() {
        return sessionSettingsKey;
    }
}
