/*
 * Builds the GET that asks for the number to call for validation and whether that call arrived;
 * the account goes in the path and the device in the query, and the answer is a
 * PhoneValidationGetResponse.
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
 * API: PhoneValidationGetRequest. Asks which number the phone calls to prove it owns the mobile
 * number, and whether such a call has reached the server.
 */
public class PhoneValidationGetRequest extends SessionWithoutBodyAndErrorHandler {

    public PhoneValidationGetRequest(String accountId, String deviceId) {
        super("PhoneValidationGetRequest", HttpMethod.GET, AccountManager.getInstance().getSessionId(), true);
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        // The account id is escaped so it stays one path segment.
        setUrl(String.format(Locale.ENGLISH, "%s/extension/%s/validation", base, Uri.encode(accountId)));
        // The device id travels as the deviceID query parameter rather than in the path.
        addUrlParameter("deviceID", deviceId);
    }

    @Override
    protected PhoneValidationGetResponse createResponseObject() {
        return new PhoneValidationGetResponse();
    }
}
