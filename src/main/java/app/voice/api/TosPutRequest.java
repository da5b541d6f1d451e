/*
 * Builds a PUT that records acceptance of the terms of service, at
 * /extension/{accountId}/tos/{product name}. The device ID and ISO country code go as URL
 * parameters, and the terms version and language go in a JSON body. TosPutResponse accepts any
 * reply.
 */
package app.voice.api;

import android.net.Uri;

import java.util.Locale;

import account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

/**
 * API: TosPutRequest
 */
public class TosPutRequest extends SessionWithBodyAndErrorHandler {

    public TosPutRequest(String accountId, String deviceId, String isoCode, String language, String version) {
        super("TosPutRequest", HttpMethod.PUT, AccountManager.getInstance().getSessionId());

        accountId = Uri.encode(accountId);
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/extension/%s/tos/%s";

        // The last path segment comes from the PRODUCT_NAME setting, not from an argument.
        setUrl(String.format(Locale.ENGLISH, url, base, accountId, VNetworkConfiguration.getInstance().getSetting(ConfigKey.PRODUCT_NAME)));

        addUrlParameter("deviceID", deviceId);
        addUrlParameter("isoCountryCode", isoCode);

        // A plain JSONObject is used here instead of createDefaultJson, so the body holds only
        // version and language.
        JSONObject json = new JSONObject();

        try {
            json.put("version", version);
            json.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setBody runs even if a put failed, so the body may lack a key.
        setBody(json.toString());
    }

    @Override
    protected TosPutResponse createResponseObject() {
        return new TosPutResponse();
    }
}
