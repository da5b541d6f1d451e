/*
 * Extends the base response so that a 403 reply has its JSON body read for a "description" value
 * and an error code. The code's key comes from the ARS_ERROR_FIELD setting.
 */
package com.solvidor.infrastructure.network;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ErrorJsonResponse extends ResponseBase
{
    private String errorDescription;
    private String errorCode;

    public ErrorJsonResponse(String sessionName)
    {
        super(sessionName);
    }

    @Override
    protected void setStatus(HttpResponseCode status)
    {
        super.setStatus(status);
        String body = getResponseBody();

        if (status == HttpResponseCode.Forbidden_403)
        {
            //A 403 response carries the error details in its json body
            //so try to process it

            final String errorCodeField = VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_ERROR_FIELD);

            try
            {
                // ResponseBase caches the body text after the first read, so this call reuses that
                // text. If the body is not a JSON object or lacks a key, the code becomes
                // invalid_403_error_response.
                JSONObject bodyObj = new JSONObject(getResponseBody());
                errorDescription = bodyObj.getString("description");
                errorCode = bodyObj.getString(errorCodeField);
            }
            catch (JSONException e)
            {
                errorCode = "invalid_403_error_response";
                Logger.get().logException(ILogger.eTag.NETWORK, getSessionName() + ".VHttpJSONResponse.handleErrorResponse.JSONException", e);
            }
        }
    }
}
