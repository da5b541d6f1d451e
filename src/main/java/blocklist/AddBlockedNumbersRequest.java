/*
 * Builds the PUT that adds numbers to this device's block list: the device id comes from
 * AccountManager, the JSON body wraps each number in its own object, and the numbers are kept so
 * the response can report on them.
 */
package blocklist;

import account.AccountManager;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds numbers to the device's selective call block list:
 * PUT 3/selectivecallblock/{deviceId} with {"selectiveCallBlockList":{"selectiveCallBlock":[{"number":…}]}}
 * plus the default values, the same shape as the turnaround (selective call back) list.
 */
public class AddBlockedNumbersRequest extends SessionWithBodyAndErrorHandler {
    private String[] numbers;

    public AddBlockedNumbersRequest(String[] numbers) {
        // Authenticated with the access token, as the other block list requests are.
        super("AddBlockedNumbersRequest", SessionBase.HttpMethod.PUT, AccountManager.getInstance().getAccessToken());
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallblock/" + AccountManager.getInstance().getDeviceId());
        // Kept for createResponseObject, which hands them to the response.
        this.numbers = numbers;

        JSONObject bodyJson = new JSONObject();
        // Defaults go in first so the list is added alongside them.
        addDefaultJsonValues(bodyJson);
        try {
            JSONArray numbersList = new JSONArray();
            for (String number : numbers) {
                // E.g. {"1","2"} gives [{"number":"1"},{"number":"2"}].
                numbersList.put(new JSONObject().put("number", number));
            }
            bodyJson.put("selectiveCallBlockList", new JSONObject().put("selectiveCallBlock", numbersList));
        } catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.NETWORK, "AddBlockedNumbersRequest", e);
        }
        setBody(bodyJson.toString());
    }

    @Override
    protected AddBlockedNumbersResponse createResponseObject() {
        return new AddBlockedNumbersResponse(numbers);
    }
}
