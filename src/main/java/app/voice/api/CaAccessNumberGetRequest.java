/*
 * Builds a GET for a list of access numbers near a position. The path is the configured ARS server
 * URL with "3" appended, then /extension/{accountId}/caaccessnumber, and longitude, latitude and
 * informationType go as URL parameters. createResponseObject supplies the
 * CaAccessNumberGetResponse that parses the reply.
 */
package app.voice.api;

import java.util.Locale;

import account.AccountManager;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

public class CaAccessNumberGetRequest extends SessionWithoutBodyAndErrorHandler {
    public CaAccessNumberGetRequest(String accountId, String longitude, String latitude, String informationType) {
        super("CaAccessNumberGetRequest", HttpMethod.GET, AccountManager.getInstance().getSessionId(), true);
        String url2 = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        // accountId is placed into the path as given, without URI encoding.
        this.setUrl(String.format(Locale.ENGLISH, "%s/extension/%s/caaccessnumber", url2, accountId));
        this.addUrlParameter("longitude", longitude);
        this.addUrlParameter("latitude", latitude);
        this.addUrlParameter("informationType", informationType);
    }

    @Override
    protected CaAccessNumberGetResponse createResponseObject() {
        return new CaAccessNumberGetResponse();
    }
}
