/*
 * Builds a PUT that registers a device's push token under /pushtoken/{deviceId}. The app package
 * ID and the notification state go in the JSON body, and PushTokenPutResponse accepts any reply
 * body.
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
 * API: PushTokenPutRequest
 */

public class PushTokenPutRequest extends SessionWithBodyAndErrorHandler {

    public PushTokenPutRequest(String deviceId, String pushToken, String appPackageId, boolean notificationsEnabled) {
        super("PushTokenPutRequest", HttpMethod.PUT, AccountManager.getInstance().getSessionId());
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/pushtoken/%s";
        setUrl(String.format(Locale.ENGLISH, url, base, deviceId));

        JSONStringer json = createDefaultJson();

        try {
            // Keys are written in the order token, solvidorAppId, notificationStatus, and the
            // object is closed only after the last key. A JSONException anywhere in this chain
            // skips setBody.
            json.key("token").value(pushToken).
                    key("solvidorAppId").value(appPackageId);
            // The boolean maps to the words "enabled" or "disabled", not to true or false.
            String pushStatus =  notificationsEnabled ? "enabled" : "disabled";
            json.key("notificationStatus").value(pushStatus).endObject();

            setBody(json.toString());
        } catch (JSONException JSONException) {
            JSONException.printStackTrace();
        }

    }

    @Override
    protected PushTokenPutResponse createResponseObject() {
        return new PushTokenPutResponse();
    }
}
