/*
 * Sends TelemetryData through an ApiClient registered under the "ClientTelemetry.API" spec.
 * sendTelemetry wraps the data in a TelemetryRequestAction, configures a call around it with the
 * telemetry feature set, and passes the built call to runTask. It returns the resulting
 * AsyncResult.
 */
package telemetry3;

import android.content.Context;

import com.google.android.gms.common.api.internal.c_2;
import com.google.android.gms.common.internal.TelemetryData;

import gmsapi.ApiClient;
import gmsapi.ApiSpec;

import gmsclient.TelemetryOptions;
import gmsclient.TelemetrySender;

import ipc.IpcFeatures;

import tasks.AsyncResult;

public final class TelemetryClient extends ApiClient implements TelemetrySender {

    /**
     * Read by TelemetryRequestAction; its value does not affect what is sent.
     */
    public static final int DEFAULT_FLAGS = 0;

    @SuppressWarnings({"rawtypes"})
    private static final ApiSpec.Key CLIENT_KEY = new ApiSpec.Key();
    @SuppressWarnings({"rawtypes"})
    private static final ApiSpec.ClientFactory FACTORY = new TelemetryClientFactory();
    /**
     * Key and factory are combined into one static spec, so every client instance registers under
     * the same API.
     */
    @SuppressWarnings({"rawtypes"})
    private static final ApiSpec API = new ApiSpec(
            "ClientTelemetry.API",
            FACTORY,
            CLIENT_KEY
    );

    public TelemetryClient(Context context, TelemetryOptions settings) {
        super(context, API, settings, ApiClient.Settings.DEFAULT);
    }

    @Override
    public final AsyncResult sendTelemetry(TelemetryData telemetryData) {
        c_2.a_2 builder = c_2.a();
        builder.d(IpcFeatures.TELEMETRY_FEATURES);
        builder.c(false);
        builder.b(new TelemetryRequestAction(telemetryData));
        return this.runTask(builder.a());
    }
}
