/*
 * Parses a call-rate reply whose body is a JSON array and reads only its first element. That
 * element gives the destination country, phone number and line type, plus a nested callRate with
 * rate, unit and currency. getCallRatesError maps three exact error strings to CallRatesError;
 * anything else gives Missing_Error.
 */
package app.voice.api;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallRatesGetResponse extends JsonResponse {

    private boolean useNativeDialer;
    private String destIsoCountryCode;
    private String phoneNumber;
    private String lineType;
    private String rate, unit, currencyType;

    public static enum CallRatesError {
        E164ConversionFailureCaller,
        E164ConversionFailureCallee,
        HashedEndpointFailure,
        Missing_Error
    }

    public CallRatesGetResponse() {
        super("CallRatesGetResponse");
    }

    @Override
    public boolean parseResponseBody() {
        Boolean isSuccess = true;
        try {
            // The raw body is parsed as an array here, not through getJsonBody. A body that is an
            // object or an empty array therefore fails with JSONException, and elements after the
            // first are ignored.
            JSONObject jsonObject = new JSONArray( getResponseBody() ).getJSONObject( 0 );
            // optBoolean gives false when the key is missing, while every other field is required.
            useNativeDialer = jsonObject.optBoolean("useNativeDialer");
            destIsoCountryCode = jsonObject.getString("destIsoCountryCode");
            phoneNumber = jsonObject.getString("phoneNumber");
            lineType = jsonObject.getString("lineType");
            JSONObject callRate = jsonObject.getJSONObject("callRate");
            rate = callRate.getString("rate");
            unit = callRate.getString("unit");
            currencyType = callRate.getString("currencyType");

        } catch (JSONException jsonException) {
            Logger.get().logException(ILogger.eTag.CALLS, "CallRatesGetResponse:parseOKResponseBody() failed to parse Json", jsonException);
            isSuccess = false;
        }
        return isSuccess;
    }

    public CallRatesError getCallRatesError() {
        CallRatesError res = CallRatesError.Missing_Error;

        String param = getErrorParam();
        // Matching is exact and case-sensitive. "CALLRATES_ERR_2" gives
        // E164ConversionFailureCallee, while "callrates_err_2" or "CALLRATES_ERR_4" gives
        // Missing_Error.
        if (param != null) {
            if (param.equals("CALLRATES_ERR_1"))
                res = CallRatesError.E164ConversionFailureCaller;
            else if (param.equals("CALLRATES_ERR_2"))
                res = CallRatesError.E164ConversionFailureCallee;
            else if (param.equals("CALLRATES_ERR_3"))
                res = CallRatesError.HashedEndpointFailure;
        }
        return res;
    }

    public String getDestIsoCountryCode() {
        return destIsoCountryCode;
    }

    public String getRate(){
        return rate;
    }
}
