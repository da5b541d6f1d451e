/*
 * Parses client settings into a device-ringing flag and a caller ID source, and maps the server's
 * error parameter to a StatusError. parseResponseBody reads the optional ringing flag, then walks
 * the required obCallerId.callerId array to check it. getStatusError works from getErrorParam
 * alone.
 */
package app.voice.api;

import android.text.TextUtils;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;
import com.solvidor.infrastructure.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import status.StatusError;
import settings.AppSettings.CallerIdSource;

public class ClientSettingsGetResponse extends JsonResponse {
    private boolean deviceRingingStatus;
    private CallerIdSource callerIdSource;

    public ClientSettingsGetResponse() {
        super("ClientSettingsGetResponse");
    }


    @Override
    public boolean parseResponseBody() {
        try {
            JSONObject clientSettingsBody = getJsonBody();

            // A missing key gives false.
            deviceRingingStatus = clientSettingsBody.optBoolean("deviceRingingStatus", false);

            JSONArray callerIdArray = clientSettingsBody.getJSONObject("obCallerId").getJSONArray("callerId");
            int i = 0;
            // Scans in order until the first entry whose status is "1". Every entry up to that one
            // must have a "status" string, and entries after it are not read.
            while (i < callerIdArray.length()) {
                JSONObject json = callerIdArray.getJSONObject(i);
                String status = json.getString("status");
                if (status.equals("1")) {
                    // the active entry must carry a type, but the source is always HOME
                    json.getString("type");
                    break;
                }
                i++;
            }
            // Set to HOME whether or not an active entry was found, even when the array is empty.
            // A parse failure before this line leaves the field null.
            callerIdSource  = CallerIdSource.HOME;
                return true;
        } catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.CALLS, "CallRatesGetResponse:parseOKResponseBody() failed to parse Json", e);
            return false;
        }
    }

    public StatusError getStatusError() {
        StatusError res = StatusError.Missing_Error;

        String param = getErrorParam();
        if (!StringUtils.isNullOrEmpty(param)) {
            // Only the final character is read. A param ending in "2" selects the second
            // StatusError constant. A null or empty param, a non-digit ending or 0 gives
            // Missing_Error.
            String endOfParam = param.substring(param.length() - 1);

            if (TextUtils.isDigitsOnly(endOfParam)) {
                int ErrorIndex = Integer.parseInt(endOfParam);
                // The mapping follows the declaration order of StatusError, so reordering that
                // enum changes which code maps to which error.
                if (ErrorIndex >= 1 && ErrorIndex <= StatusError.values().length) {
                    res = StatusError.values()[ErrorIndex - 1];
                }
            }
        }

        return res;
    }

    public boolean isDeviceRinging() {
        return deviceRingingStatus;
    }

    public CallerIdSource getCallerIdSource(){
        return callerIdSource;
    }

}
