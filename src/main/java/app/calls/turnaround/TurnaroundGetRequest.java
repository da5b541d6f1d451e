/*
 * Builds an authenticated GET, with no body or parameters, to the same per-device
 * selectivecallback path that the delete and put requests use. createResponseObject supplies a
 * TurnaroundGetResponse to parse the reply.
 */
package app.calls.turnaround;

import account.AccountManager;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

public class TurnaroundGetRequest extends SessionWithoutBodyAndErrorHandler {
    public TurnaroundGetRequest() {
        super("GalveDorGetRequest", SessionBase.HttpMethod.GET, AccountManager.getInstance().getAccessToken(), true);
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallback/" + AccountManager.getInstance().getDeviceId());
    }

    @Override
    protected TurnaroundGetResponse createResponseObject() {
        return new TurnaroundGetResponse();
    }
}
