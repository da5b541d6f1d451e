/*
 * Builds a PUT that sets the outbound caller ID. The caller number forms the last path segment
 * under /obcallerid, and the account ID goes in the body as "id". createResponseObject supplies
 * ObCallerIdPutResponseAlt, which accepts any body and maps the error parameter to a StatusError.
 */
package app.voice.api;

import java.util.Locale;

import account.AccountManager;

import org.json.JSONException;
import org.json.JSONStringer;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

public class ObCallerIdPutRequest extends SessionWithBodyAndErrorHandler {

    public ObCallerIdPutRequest(String callerName, String callerNumber, String accountId) {
        super("ObCallerIdPutRequest", HttpMethod.PUT, AccountManager.getInstance().getSessionId());

        String serverUrl = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/obcallerid/%s";
        // callerNumber is not URI-encoded, so a leading "+" or any separator in it reaches the
        // path unchanged.
        setUrl(String.format(Locale.ENGLISH, url, serverUrl, callerNumber));

        JSONStringer json = createDefaultJson();
        try {
            json.key("id").value(accountId).endObject();
            setBody(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ObCallerIdPutResponseAlt createResponseObject() {
        return new ObCallerIdPutResponseAlt();
    }
}
