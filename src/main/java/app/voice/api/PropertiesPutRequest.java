/*
 * Builds a PUT that stores account properties: the product-promotion consent and, when given, a
 * terms version. They are sent as JSON to /extension/{accountId}/properties, with the device ID
 * and ISO country code as URL parameters. PropertiesPutResponse accepts any reply body.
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

/**
 * API: PropertiesPutRequest
 */
public class PropertiesPutRequest extends SessionWithBodyAndErrorHandler {

    public PropertiesPutRequest(String accountId, String deviceId, String isoCode, boolean acceptProductPromotion, String tosVersion) {
        super("PropertiesPutRequest", HttpMethod.PUT, AccountManager.getInstance().getSessionId());

        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/extension/%s/properties";

        setUrl(String.format(Locale.ENGLISH, url, base, accountId, deviceId));

        addUrlParameter("deviceID", deviceId);
        addUrlParameter("isoCountryCode", isoCode);

        try {
            JSONStringer json = createDefaultJson();
            // The consent flag is sent as the string "true" or "false", not as a JSON boolean.
            json.key("acceptSolvidorProductPromotion").value(Boolean.toString(acceptProductPromotion));
            // A null tosVersion leaves the "version" key out of the body entirely.
            if( tosVersion != null ){
                json.key("version").value(tosVersion);
            }
            json.endObject();
            setBody(json.toString());

        } catch (JSONException e) {
            // On failure setBody is skipped, so this constructor sets no body.
            e.printStackTrace();
        }
    }

    @Override
    protected PropertiesPutResponse createResponseObject() {
        return new PropertiesPutResponse();
    }
}
