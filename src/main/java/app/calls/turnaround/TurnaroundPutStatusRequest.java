/*
 * Builds an authenticated PUT to the per-device selectivecallbackstatus path. It sends the default
 * JSON values plus the selectiveCallBackStatus flag. The same flag is handed to the
 * TurnaroundPutStatusResponse made in createResponseObject.
 */
package app.calls.turnaround;

import account.AccountManager;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnaroundPutStatusRequest extends SessionWithBodyAndErrorHandler {
    private boolean enabled;

    public TurnaroundPutStatusRequest(boolean enabled) {
        super("GalveDorPutStatusRequest", SessionBase.HttpMethod.PUT, AccountManager.getInstance().getAccessToken());
        this.enabled = enabled;
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallbackstatus/" + AccountManager.getInstance().getDeviceId());

        JSONObject bodyJson = new JSONObject();
        addDefaultJsonValues(bodyJson);


        try {
            // The flag goes out as the string true or false, not as a JSON boolean.
            // TurnaroundGetResponse reads this key with getBoolean, which in org.json also accepts
            // those strings.
            bodyJson.put("selectiveCallBackStatus", Boolean.toString(enabled));
        }
        catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.NETWORK, "GalveDorPutStatusRequest", e);
        }

        setBody(bodyJson.toString());
    }

    @Override
    protected TurnaroundPutStatusResponse createResponseObject() {
        return new TurnaroundPutStatusResponse(enabled);
    }
}
