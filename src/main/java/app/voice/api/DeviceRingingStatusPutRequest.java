/*
 * Builds a PUT that reports whether a device is ringing, addressed by its URI-encoded ID under
 * /deviceringingstatus. The body carries the state as the string "true" or "false".
 * createResponseObject supplies an ObCallerIdPutResponse, which accepts any body and maps the
 * error parameter to a StatusError.
 */
package app.voice.api;

import android.net.Uri;

import java.util.Locale;

import account.AccountManager;

import org.json.JSONException;
import org.json.JSONStringer;

import com.solvidor.infrastructure.network.SessionBase.HttpMethod;
import com.solvidor.infrastructure.network.SessionWithBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;

public class DeviceRingingStatusPutRequest extends SessionWithBodyAndErrorHandler {
    public DeviceRingingStatusPutRequest(String uuid, boolean isRinging) {
        super("DeviceRingingStatusPutRequest", HttpMethod.PUT, AccountManager.getInstance().getSessionId());
        String escapedUuid = Uri.encode(uuid);
        String base = VNetworkConfiguration.getInstance().getSetting(ConfigKey.ARS_SERVER_URL) + "3";
        String url = "%s/deviceringingstatus/%s";

        setUrl(String.format(Locale.ENGLISH, url, base, escapedUuid));
        JSONStringer json = createDefaultJson();

        try {
            // The flag is sent as a JSON string, not a JSON boolean, so the body holds
            // "ringingStatus":"true" with quotes.
            String ringingString = isRinging ? "true" : "false";
            json.key("ringingStatus").value(ringingString).endObject();
            setBody(json.toString());
        } catch (JSONException JSONException) {
            JSONException.printStackTrace();
        }
    }

    @Override
    protected ObCallerIdPutResponse createResponseObject() {
        return new ObCallerIdPutResponse();
    }
}
