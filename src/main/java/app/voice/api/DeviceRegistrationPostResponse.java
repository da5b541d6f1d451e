/*
 * Parses a successful device registration into the session id, account region and status, and the
 * SIP credentials, and turns a 403 into a GetPropertiesError.
 */
package app.voice.api;

import com.solvidor.api.account.SIPData;
import com.solvidor.infrastructure.network.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import errors.GetPropertiesError;

/**
 * 200 body: {"sessionId", "accountRegion", "accountStatus",
 * "sip":{"userId","password","proxyServer","proxyPort","proxyId"}}, all required.
 */
public class DeviceRegistrationPostResponse extends JsonResponse {

    /**
     * These fields stay null until parseResponseBody reads them.
     */
    private String sessionId;
    private String accountRegion;
    private String accountStatus;
    private SIPData sipData;

    public DeviceRegistrationPostResponse() {
        super("DeviceRegistrationPostResponse");
    }

    @Override
    public boolean parseResponseBody() {
        try {
            // Every field is required: a missing one throws and makes the parse fail, though
            // fields read before it keep their values.
            JSONObject body = getJsonBody();
            sessionId = body.getString("sessionId");
            accountRegion = body.getString("accountRegion");
            accountStatus = body.getString("accountStatus");
            JSONObject sip = body.getJSONObject("sip");
            // The SIP fields are all read as strings, proxyPort included, and passed in this
            // order.
            sipData = new SIPData(sip.getString("userId"), sip.getString("password"),
                    sip.getString("proxyServer"), sip.getString("proxyPort"), sip.getString("proxyId"));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountRegion() {
        return accountRegion;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public SIPData getSipData() {
        return sipData;
    }

    /**
     * 403 params REGISTRATION_ERR_1..10.
     */
    public GetPropertiesError getError() {
        // The status and error param pick among these ten candidates, one for each of the ten
        // REGISTRATION_ERR codes.
        return GetPropertiesError.fromResponse(getStatus(), getErrorParam(),
                GetPropertiesError.AuthFailed, GetPropertiesError.RetryLimit, GetPropertiesError.ExtensionsLimit,
                GetPropertiesError.AccountLocked, GetPropertiesError.NotUSNumber, GetPropertiesError.ExtTollFreeNumber,
                GetPropertiesError.ExtVDVNumber, GetPropertiesError.SolvidorAccountLocked,
                GetPropertiesError.AccountNotActive, GetPropertiesError.E164FailtureSolvidorNumber);
    }
}
