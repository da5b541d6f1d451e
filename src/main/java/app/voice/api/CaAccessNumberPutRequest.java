/*
 * Builds a PUT that sets the chosen access number for a city on an account, at the same
 * /extension/{accountId}/caaccessnumber path the GET uses. The body nests city and number inside
 * an "accessNumberInfo" object, and CaAccessNumberPutResponse reads the stored choice back.
 */
package app.voice.api;

import java.util.Locale;

import account.AccountManager;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

import org.json.JSONException;
import org.json.JSONStringer;

public class CaAccessNumberPutRequest extends SessionWithBodyAndErrorHandler {
    public CaAccessNumberPutRequest(String accountId, String city, String accessNumber) {
        super("CaAccessNumberPutRequest", HttpMethod.PUT, AccountManager.getInstance().getSessionId());
        String serverUrl = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        this.setUrl(String.format(Locale.ENGLISH, "%s/extension/%s/caaccessnumber", serverUrl, accountId));
        JSONStringer json = createDefaultJson();
        try {
            // The two endObject calls close the nested accessNumberInfo object and then the
            // enclosing one. If building fails, setBody is skipped and this constructor sets no
            // body.
            json.key("accessNumberInfo").object().key("city").value(city).key("number").value(accessNumber).endObject().endObject();
            setBody(json.toString());
        } catch (JSONException JSONException) {
            JSONException.printStackTrace();
        }
    }

    @Override
    protected CaAccessNumberPutResponse createResponseObject() {
        return new CaAccessNumberPutResponse();
    }
}
