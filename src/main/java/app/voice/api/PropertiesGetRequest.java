/*
 * Builds the GET for client properties: the account id goes in the path, the device and country
 * code always go in the query, and the two language parameters only when non-null; the answer is a
 * PropertiesGetResponse.
 */
package app.voice.api;

import android.net.Uri;

import account.AccountManager;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

import java.util.Locale;

/**
 * API: PropertiesGetRequest. Asks for the client properties of the account; before registration
 * the account segment is empty and the server answers with its general properties.
 */
public class PropertiesGetRequest extends SessionWithoutBodyAndErrorHandler {

    /**
     * The two languages are sent only when given.
     */
    public PropertiesGetRequest(String accountId, String deviceId, String isoCode, String appLanguage, String language) {
        super("PropertiesGetRequest", HttpMethod.GET, AccountManager.getInstance().getSessionId(), true);
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        // An empty account id leaves an empty segment, ".../extension//properties", which is the
        // pre-registration form.
        setUrl(String.format(Locale.ENGLISH, "%s/extension/%s/properties", base, Uri.encode(accountId)));
        addUrlParameter("deviceID", deviceId);
        // Added on every call, unlike the two languages below.
        addUrlParameter("isoCountryCode", isoCode);
        // Null leaves the parameter out of the URL entirely.
        if (appLanguage != null) {
            addUrlParameter("appLanguage", appLanguage);
        }
        if (language != null) {
            addUrlParameter("language", language);
        }
    }

    @Override
    protected PropertiesGetResponse createResponseObject() {
        return new PropertiesGetResponse();
    }
}
