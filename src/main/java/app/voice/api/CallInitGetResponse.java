/*
 * Parses the reply to a call-init request into the access number to dial, a native-dialer flag and
 * a display name. It also maps the server's error parameter to a CallInitError. parseResponseBody
 * requires all three fields, while getCallInitError reads getErrorParam and none of the parsed
 * fields.
 */
package app.voice.api;

import android.text.TextUtils;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;
import com.solvidor.infrastructure.utils.StringUtils;

import org.json.JSONException;

public class CallInitGetResponse extends JsonResponse {

    private String accessNumber;
    private boolean useNativeDialer;
    private String displayName;

    /**
     * getCallInitError selects constants by declaration position, so reordering or inserting
     * constants changes which server code maps to which error.
     */
    public static enum CallInitError {
        DestinationNumberIsSolvidorAccessNumber,
        E164ConversionFailure,
        MobileNumberNotActive,
        HashedEndpointFailure,
        Missing_Error,
        BlockedNumber
    }


    public CallInitGetResponse() {
        super("CallInitGetResponse");
    }

    @Override
    public boolean parseResponseBody() {
        // The fields are assigned one at a time, so a missing later key leaves the earlier fields
        // set while the method returns false.
        try {
            accessNumber = this.getJsonBody().getString("accessNumber");
            useNativeDialer = this.getJsonBody().getBoolean("useNativeDialer");
            displayName = this.getJsonBody().getString("displayName");
            return true;
        } catch (JSONException JSONException) {
            Logger.get().logException(ILogger.eTag.CALLS, "CallInitGetResponse:parseOKResponseBody() failed to parse Json", JSONException);
            return false;
        }
    }

    public String getAccessNumber() {
        return accessNumber;
    }

    public CallInitError getCallInitError() {
        CallInitError res = CallInitError.Missing_Error;

        String param = getErrorParam();
        if (!StringUtils.isNullOrEmpty( param )) {
            // Only the final character is read. For example, a param ending in "3" selects the
            // third constant, MobileNumberNotActive. A null or empty param, a non-digit ending, or a
            // digit that selects no constant (0, 7 to 9) gives Missing_Error.
            String endOfParam = param.substring(param.length() - 1);

            if (TextUtils.isDigitsOnly(endOfParam)) {
                int ErrorIndex = Integer.parseInt(endOfParam);
                if (ErrorIndex >= 1 && ErrorIndex <= CallInitError.values().length) {
                    res = CallInitError.values()[ErrorIndex - 1];
                }
            }
        }

        return res;
    }

    /**
     * False until a parse succeeds. The server value is required here, not defaulted.
     */
    public boolean isUseNativeDialer() {
        return useNativeDialer;
    }

    public String getDisplayName() {
        return displayName;
    }

}
