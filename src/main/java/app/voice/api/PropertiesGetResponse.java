/*
 * Parses a successful properties answer two ways: the "properties" object becomes a flat
 * name-to-text map, and the whole body goes to PropertiesResponse for the account fields; a 403
 * becomes a GetPropertiesError.
 */
package app.voice.api;

import com.solvidor.infrastructure.network.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import errors.GetPropertiesError;
import responses.PropertiesResponse;

/**
 * 200 body: {"properties":{NAME:value,…}, plus the account fields PropertiesResponse reads}.
 * "properties" is required.
 */
public class PropertiesGetResponse extends JsonResponse {

    /**
     * Filled in place, so a failed parse can leave the names read before the error.
     */
    private final Map<String, String> properties = new HashMap<>();
    private PropertiesResponse propertiesResponse;

    public PropertiesGetResponse() {
        super("PropertiesGetResponse");
    }

    @Override
    public boolean parseResponseBody() {
        try {
            JSONObject values = getJsonBody().getJSONObject("properties");
            Iterator<String> names = values.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Android's org.json getString turns numbers and booleans into text, so every
                // value lands as a string, e.g. 5 becomes "5".
                properties.put(name, values.getString(name));
            }
            // Built from the full body, not just "properties", and only after the map is filled.
            propertiesResponse = new PropertiesResponse(getJsonBody());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public PropertiesResponse getPropertiesResponse() {
        return propertiesResponse;
    }

    /**
     * 403 params PROPERTIES_ERR_1..4.
     */
    public GetPropertiesError getError() {
        // Four candidates, one per PROPERTIES_ERR code, chosen by the status and the error param.
        return GetPropertiesError.fromResponse(getStatus(), getErrorParam(),
                GetPropertiesError.Suspended, GetPropertiesError.ForceUpgrade,
                GetPropertiesError.HashedEndpointFailure, GetPropertiesError.GetPropertiesFailure);
    }
}
