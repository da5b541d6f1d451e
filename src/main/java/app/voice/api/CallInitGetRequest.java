/*
 * Builds a GET that prepares an outgoing call to a destination. The dialed number goes in the
 * path, and the ISO country code and device ID go as URL parameters; CallInitGetResponse parses
 * the reply.
 */
package app.voice.api;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import account.AccountManager;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

import java.util.Locale;

/**
 * API: CallInitGetRequest
 */
public class CallInitGetRequest extends SessionWithoutBodyAndErrorHandler {

    public CallInitGetRequest(String accountId, String destinationNumber, String isoCode, String deviceId) {
        super("CallInitGetRequest", HttpMethod.GET, AccountManager.getInstance().getSessionId(), true);
        accountId = Uri.encode(accountId);
        // Separators are stripped before URI encoding. For example, "+1 (555) 010-0000" becomes
        // "+15550100000" and then "%2B15550100000", which keeps it within a single path segment.
        destinationNumber = Uri.encode(PhoneNumberUtils.stripSeparators(destinationNumber));
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/extension/%s/callinit/%s";
        setUrl(String.format(Locale.ENGLISH, url, base, accountId, destinationNumber));
        addUrlParameter("isoCountryCode", isoCode);
        addUrlParameter("deviceID", deviceId);
    }

    @Override
    protected CallInitGetResponse createResponseObject() {
        return new CallInitGetResponse();
    }

}
