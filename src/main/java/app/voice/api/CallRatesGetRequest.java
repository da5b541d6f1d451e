/*
 * Builds a GET for the call rate to a destination. The account is in the path, and the destination
 * number and ISO country code go as URL parameters; CallRatesGetResponse parses the reply.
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
 * API: CallRatesGetRequest
 */
public class CallRatesGetRequest extends SessionWithoutBodyAndErrorHandler {

    public CallRatesGetRequest(String accountId, String destinationNumber, String isoCode) {
        super("CallRatesGetRequest", HttpMethod.GET, AccountManager.getInstance().getSessionId(), true);
        // Only the account ID is URI-encoded here. The destination number goes through
        // addUrlParameter unchanged, without the separator stripping that CallInitGetRequest
        // applies.
        accountId = Uri.encode(accountId);

        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/extension/%s/callrates";
        setUrl(String.format(Locale.ENGLISH, url, base, accountId));
        addUrlParameter("destinationNumber", destinationNumber);
        addUrlParameter("isoCountryCode", isoCode);

    }

    @Override
    protected CallRatesGetResponse createResponseObject() {
        return new CallRatesGetResponse();
    }

}
