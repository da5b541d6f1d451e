/*
 * Call action holding one TelemetryData. accept casts the client to TelemetryServiceClient and
 * sends the data through the TelemetryService cast from it. It then completes the result source
 * with null.
 */
package telemetry3;

import com.google.android.gms.common.internal.TelemetryData;

import gmsinternal.CallAction;

import tasks.ResultSource;

public final class TelemetryRequestAction implements CallAction {

    public final TelemetryData telemetryData;

    public TelemetryRequestAction(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object baseClient, Object taskCompletionSource) {
        com.google.android.gms.common.internal.b_2 client = (TelemetryServiceClient) baseClient;
        ResultSource callback = (ResultSource) taskCompletionSource;
        int useless = TelemetryClient.DEFAULT_FLAGS;
        ((TelemetryService) client.B()).send(this.telemetryData);
        // Completion happens only after send returns; if send throws, this method does not
        // complete the result.
        callback.complete(null);
    }
}
