/*
 * Gives subclasses the response body as a JSONObject. A 2xx body is parsed and then checked by the
 * subclass's parseResponseBody. A 403 body is parsed for a description, a configured error-code
 * key and an optional param. Any failure on the 2xx path downgrades the status to
 * Invalid_Response.
 */
package com.solvidor.infrastructure.network;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonResponse extends ResponseBase
{
    private JSONObject mBody = null;
    private String errorDescription;
    private String errorParam;
    private String errorCode;

    protected JsonResponse(String sessionName)
    {
        super(sessionName);
        JSONObject validationObj = new JSONObject();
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
                // The parsed object is kept in mBody, so after a 403 getJsonBody returns the error
                // object. optString gives "" when "param" is absent, while a missing description
                // or code key throws.
                mBody = new JSONObject(body);

                errorDescription= mBody.getString("description");
                errorCode = mBody.getString(errorCodeField);
                errorParam = mBody.optString("param");
            }
            catch (JSONException e)
            {
                errorCode = "invalid_403_error_response";
                Logger.get().logException(ILogger.eTag.NETWORK, getSessionName() + ".VHttpJSONResponse.handleErrorResponse.JSONException", e);
            }
        }
    }

    @Override
    protected void setOkStatus(HttpResponseCode status)
    {
        super.setOkStatus(status);
        String body = getResponseBody();

        try
        {
            // On an empty body, nextValue throws JSONException. A bare string or number parses but
            // matches neither branch, which leaves mBody null when parseResponseBody runs.
            Object json = new JSONTokener(body).nextValue();
            //Check if body is of type JSONObject, or JSONArray
            if (json instanceof JSONObject)
            {
                //Response body is a JSONObject
                mBody = (JSONObject) json;
            }

            else if (json instanceof JSONArray)
            {
                //Response body is a jsonArray. Use its first element
                mBody = ((JSONArray)json).getJSONObject(0);
            }

            // Only a true result keeps the OK status set by super.setOkStatus. A false result, a
            // JSON error, or an empty array (where getJSONObject(0) throws) all end in
            // setFailedStatus(Invalid_Response).
            if (parseResponseBody())
            {
                return;
            }

            Logger.get().error("VHttpJSONResponse:handleOKResponse() - parseResponseBody() returned false");
        }
        catch (JSONException e)
        {
            Logger.get().logException(ILogger.eTag.NETWORK, ".VHttpJSONResponse.handleOKResponse", e);
        }

        setFailedStatus(HttpResponseCode.Invalid_Response);
    }

    public abstract boolean parseResponseBody();

    public String getErrorParam()
    {
        return errorParam;
    }

    public JSONObject getJsonBody()
    {
        return mBody;
    }
}
