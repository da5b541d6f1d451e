/*
 * Builds a POST that sends a login token, URL-encoded into the path under /logintoken/, with the
 * login ID in the JSON body. MolaTokenPostResponse reads back a token and its validity period.
 * Both steps log failures through Logger instead of throwing.
 */
package app.voice.api;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

import account.AccountManager;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

public class MolaTokenPostRequest extends SessionWithBodyAndErrorHandler {
    public MolaTokenPostRequest(String loginToken, String loginId) {
        super("MolaTokenPostRequest", HttpMethod.POST, AccountManager.getInstance().getSessionId());

        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F", which
            // keeps the token inside one path segment. If the charset were rejected, the raw token
            // would be used.
            loginToken = URLEncoder.encode(loginToken, "utf-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Logger.get().logException(ILogger.eTag.NETWORK, unsupportedEncodingException.getMessage(), unsupportedEncodingException);
        }

        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/logintoken/%s/";
        // The format ends with "/", so the URL has a trailing slash after the token.
        setUrl(String.format(Locale.ENGLISH, url, base, loginToken));

        try {
            JSONStringer json = createDefaultJson();
            json.key("loginId").value(loginId);
            json.endObject();
            setBody(json.toString());
        } catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.NETWORK, e.getMessage(), e);
        }
    }

    @Override
    protected MolaTokenPostResponse createResponseObject() {
        return new MolaTokenPostResponse();
    }
}
