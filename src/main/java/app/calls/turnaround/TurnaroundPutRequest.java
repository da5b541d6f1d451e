/*
 * Builds an authenticated PUT to the per-device selectivecallback path. Its JSON body holds the
 * framework's default values plus a selectiveCallBackList object that wraps a selectiveCallBack
 * array of number and name pairs. The numbers are kept for the TurnaroundPutResponse made in
 * createResponseObject.
 */
package app.calls.turnaround;

import account.AccountManager;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnaroundPutRequest extends SessionWithBodyAndErrorHandler {
    private String[] numbers;

    /**
     * names must have at least as many entries as numbers, because entry i pairs numbers[i] with
     * names[i]; extra names are ignored.
     */
    public TurnaroundPutRequest(String[] numbers, String[] names) {
        super("GalveDorPutRequest", SessionBase.HttpMethod.PUT, AccountManager.getInstance().getAccessToken());
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallback/" + AccountManager.getInstance().getDeviceId());
        this.numbers = numbers;

        JSONObject bodyJson = new JSONObject();
        addDefaultJsonValues(bodyJson);


        try {
            JSONObject nubmersList = new JSONObject();
            // The list object is attached before it is filled. org.json stores the reference, so
            // the array put into it later still appears in the body.
            bodyJson.put("selectiveCallBackList", nubmersList);
            JSONArray numbersList = new JSONArray();

            for (int count = 0; count < numbers.length; count++) {
                JSONObject nextNumberObject = new JSONObject();
                nextNumberObject.put("number", numbers[count]);
                nextNumberObject.put("name", names[count]);

                numbersList.put(nextNumberObject);
            }

            nubmersList.put("selectiveCallBack", numbersList);
        }

        catch (JSONException e) {
            // On a JSON error the body is still sent, holding whatever was added before the
            // failure.
            Logger.get().logException(ILogger.eTag.NETWORK, "GalveDorPutRequest", e);
        }

        setBody(bodyJson.toString());
    }

    @Override
    protected TurnaroundPutResponse createResponseObject() {
        return new TurnaroundPutResponse(numbers);
    }
}
