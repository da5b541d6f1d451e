/*
 * Builds the GET that reads a device's block list, authenticated with the access token; the answer
 * is a GetBlockedNumbersResponse.
 */
package blocklist;

import account.AccountManager;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

/**
 * Reads the block list: GET 3/selectivecallblock/{deviceId}.
 */
public class GetBlockedNumbersRequest extends SessionWithoutBodyAndErrorHandler {
    public GetBlockedNumbersRequest(String deviceId) {
        super("GetBlockedNumbersRequest", SessionBase.HttpMethod.GET, AccountManager.getInstance().getAccessToken(), true);
        // Unlike the add and remove requests, the device id is passed in rather than read from
        // AccountManager.
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallblock/" + deviceId);
    }

    @Override
    protected GetBlockedNumbersResponse createResponseObject() {
        return new GetBlockedNumbersResponse();
    }
}
