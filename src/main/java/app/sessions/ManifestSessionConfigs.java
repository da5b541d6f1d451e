/*
 * Reads session settings from the app's manifest meta-data and serves them through
 * SessionConfigSource. The constructor loads the bundle once. Each getter returns a value only
 * when its key is present and null otherwise. fetchSessionConfigs defers to the interface's
 * default.
 */
package app.sessions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestSessionConfigs implements SessionConfigSource {
    private static final ConstructorMarker Companion = new ConstructorMarker(null);
    private final Bundle metaData;

    public ManifestSessionConfigs(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
            Bundle metaData = packageManager.getApplicationInfo(packageName, 128).metaData;
            if (metaData == null) {
                // Apps that declare no meta-data give null here; Bundle.EMPTY makes every getter
                // return null.
                metaData = Bundle.EMPTY;
            }
            this.metaData = metaData;
        } catch (final Throwable throwable) {
            // Lookup failures such as NameNotFoundException pass through unchecked, so
            // construction fails.
            throw rethrow(throwable);
        }
    }

    @Override
    public Boolean getSessionEnabled() {
        if (this.metaData.containsKey("firebase_sessions_enabled")) {
            return this.metaData.getBoolean("firebase_sessions_enabled");
        }
        return null;
    }

    @Override
    public i8.a_2 getSessionRestartTimeout() {
        if (this.metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored integer is read as a number of seconds.
            return i8.a_2.h(i8.c_2.h(this.metaData.getInt("firebase_sessions_sessions_restart_timeout"), i8.d_2.SECONDS));
        }
        return null;
    }

    @Override
    public Double getSamplingRate() {
        if (this.metaData.containsKey("firebase_sessions_sampling_rate")) {
            return this.metaData.getDouble("firebase_sessions_sampling_rate");
        }
        return null;
    }

    @Override
    public Object fetchSessionConfigs(final q7.d_2 continuation) {
        return SessionConfigSource.DefaultImpls.fetchSessionConfigs(this, continuation);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class ConstructorMarker
    {
        private ConstructorMarker() {
        }

        public ConstructorMarker(final a8.g_2 marker) {
            this();
        }
    }
}
