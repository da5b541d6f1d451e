/*
 * Builds a GET for the client settings of one device, at /clientsettings/{deviceId} under the
 * configured ARS server URL with "3" appended. ClientSettingsGetResponse parses the ringing status
 * and caller ID data it returns.
 */
package app.voice.api;

import java.util.Locale;

import account.AccountManager;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

public class ClientSettingsGetRequest extends SessionWithoutBodyAndErrorHandler {
    public ClientSettingsGetRequest(String deviceId) {
        super("ClientSettingsGetRequest", HttpMethod.GET, AccountManager.getInstance().getSessionId(), true);
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/clientsettings/%s";
        // deviceId goes into the path without URI encoding.
        setUrl(String.format(Locale.ENGLISH, url, base, deviceId));
    }

    @Override
    protected ClientSettingsGetResponse createResponseObject() {
        return new ClientSettingsGetResponse();
    }
}
