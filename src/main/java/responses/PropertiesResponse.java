/*
 * Reads eight fields from the properties JSON body once, in the constructor, into final fields
 * that the getters return unchanged. optString gives "" and optBoolean gives false for a missing
 * key, and optString also turns a non-string value into its text. Because every field is a String
 * or a boolean, the object can be serialized whole.
 */
package responses;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The account part of the server's properties answer, handed to the screens with the
 * getProperties event. Absent fields read as empty or false.
 */
public class PropertiesResponse implements Serializable {

    private final String appId;
    private final String apiKey;
    private final String deviceToken;
    private final boolean incomingCallsAllowed;
    private final String voiceNumber;
    private final boolean tosUpdated;
    private final String tosVersion;
    private final String tosUrl;

    public PropertiesResponse(JSONObject body) {
        appId = body.optString("appId");
        apiKey = body.optString("apiKey");
        deviceToken = body.optString("deviceToken");
        // optBoolean also accepts the strings "true" and "false", in any case, so a quoted "true"
        // reads as true.
        incomingCallsAllowed = body.optBoolean("incomingCallsAllowed");
        voiceNumber = body.optString("voiceNumber");
        tosUpdated = body.optBoolean("tosUpdated");
        tosVersion = body.optString("tosVersion");
        tosUrl = body.optString("tosUrl");
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public boolean isIncomingCallsAllowed() {
        return incomingCallsAllowed;
    }

    public String getVoiceNumber() {
        return voiceNumber;
    }

    public boolean isTosUpdated() {
        return tosUpdated;
    }

    public String getTosVersion() {
        return tosVersion;
    }

    public String getTosUrl() {
        return tosUrl;
    }
}
