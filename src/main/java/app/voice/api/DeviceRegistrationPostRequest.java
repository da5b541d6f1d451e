/*
 * Builds the POST that registers a device: the URL names the account and the device, and the JSON
 * body carries the number, password, language, country code and device name; the answer is parsed
 * by a DeviceRegistrationPostResponse.
 */
package app.voice.api;

import android.net.Uri;

import account.AccountManager;

import org.json.JSONException;
import org.json.JSONStringer;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

import java.util.Locale;

/**
 * API: DeviceRegistrationPostRequest. Registers this device for the mobile number against the
 * account, proven by the account number and its password.
 */
public class DeviceRegistrationPostRequest extends SessionWithBodyAndErrorHandler {

    public DeviceRegistrationPostRequest(String accountId, String deviceId, String solvidorNumber, String password,
                                         String language, String countryCode, String deviceName) {
        super("DeviceRegistrationPostRequest", HttpMethod.POST, AccountManager.getInstance().getSessionId());
        // "3" is appended to the configured server URL to form the base path, as the other
        // requests here do.
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        // Uri.encode escapes each id so a character such as "/" can't split the path;
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        setUrl(String.format(Locale.ENGLISH, "%s/extension/%s/device/%s", base, Uri.encode(accountId), Uri.encode(deviceId)));

        try {
            // The stringer comes back with an object already open holding the default values,
            // which is why only endObject is called here.
            JSONStringer json = createDefaultJson();
            json.key("solvidorNumber").value(solvidorNumber)
                    .key("password").value(password)
                    .key("language").value(language)
                    .key("countryCode").value(countryCode)
                    .key("deviceName").value(deviceName)
                    .endObject();
            setBody(json.toString());
        } catch (JSONException e) {
            // On a JSON error no body is set and the request is still built.
            e.printStackTrace();
        }
    }

    @Override
    protected DeviceRegistrationPostResponse createResponseObject() {
        return new DeviceRegistrationPostResponse();
    }
}
