/*
 * Supplies its superclass with the telemetry service descriptor and start action strings, the
 * required feature list and the options bundle. It also turns a binder into a TelemetryService.
 * The options object passed at construction is kept and serialized each time y is called.
 */
package telemetry3;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import gmsclient.ClientConfig;
import gmsclient.TelemetryOptions;

import gmsinternal.ConnectionFailureListener;
import gmsinternal.ConnectionListener;

import ipc.IpcFeatures;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.c_2 {

    private final TelemetryOptions settings;

    public TelemetryServiceClient(
            Context context,
            Looper looper,
            ClientConfig callbacks,
            TelemetryOptions settings,
            ConnectionListener listener,
            ConnectionFailureListener manager) {
        super(context, looper, 270, callbacks, listener, manager);
        this.settings = settings;
    }

    @Override
    protected final String C() {
        // The same descriptor string is passed to queryLocalInterface below; the two must stay
        // identical for a local match to be found.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String D() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean G() {
        return true;
    }

    @Override
    public final int j() {
        return 203400000;
    }

    @Override
    protected final IInterface q(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) return null;
        IInterface telemetryService = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // An object of the right type already registered with the binder is reused. Otherwise the
        // binder is wrapped in a new TelemetryService.
        if (telemetryService instanceof TelemetryService) {
            return (TelemetryService) telemetryService;
        }
        return new TelemetryService(binder);
    }

    @Override
    public final Feature[] t() {
        return IpcFeatures.REQUIRED_FEATURES;
    }

    @Override
    protected final Bundle y() {
        // A fresh bundle is built from the stored options on each call.
        return this.settings.toBundle();
    }
}
