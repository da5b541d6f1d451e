package app.voice.api;

import android.text.TextUtils;

import com.solvidor.infrastructure.network.JsonResponse;
import com.solvidor.infrastructure.utils.StringUtils;

import status.StatusError;

/**
 * The body is never read, so parsing always succeeds. Only the error param carries information.
 */
public class ObCallerIdPutResponseAlt extends JsonResponse {

    public ObCallerIdPutResponseAlt() {
        super("ObCallerIdPutResponse");
    }

    @Override
    public boolean parseResponseBody() {
            return true;
    }

    public StatusError getStatusError() {
        StatusError res = StatusError.Missing_Error;

        String param = getErrorParam();
        if (!StringUtils.isNullOrEmpty(param)) {
            // Only the final character is read, and it selects a StatusError constant by
            // declaration position. Null, empty, a non-digit ending or 0 gives Missing_Error.
            String endOfParam = param.substring(param.length() - 1);

            if (TextUtils.isDigitsOnly(endOfParam)) {
                int ErrorIndex = Integer.parseInt(endOfParam);
                if (ErrorIndex >= 1 && ErrorIndex <= StatusError.values().length) {
                    res = StatusError.values()[ErrorIndex - 1];
                }
            }
        }

        return res;
    }
}
