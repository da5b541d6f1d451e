package com.solvidor.infrastructure.network;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
** The base class from which all response objects should be deribed from.
** It provides a common interface for both successful responses and error responses
*/
public class ResponseBase
{
    /**
     * Cached because ResponseBody.string() consumes the body and can only be read once.
     */
    private String responseBody = null;
    private BufferedInputStream responseStream = null;

    private Response response = null;

    //Initial status of the response is 'wasn't completed'. Once execution is finished, this value should be replace by appropriate value
    private HttpResponseCode status = HttpResponseCode.Wasnt_Completed;

    private String sessionName;

    public ResponseBase(String sessionName)
    {
        this.sessionName = sessionName;
    }

    public String getSessionName()
    {
        return sessionName;
    }

    /**
     * Returns the body of the HTTP response as a String.
     * <p>If response's body was empty, an empty (non null) string is returned</p>
     * @return the body of the HTTP response, as String.
     */
    public String getResponseBody()
    {
        if (responseBody == null)
        {
            ResponseBody body = getBody();
            try
            {
                // After an IOException the field stays null and becomes "" below. That "" is
                // cached, so the read is never retried.
                responseBody = body != null ? body.string() : null;
            }
            catch (IOException e)
            {
                Logger.get().logException(ILogger.eTag.NETWORK, "VHttpResponseBase.getResponseBody()", e);
                setFailedStatus(HttpResponseCode.Wasnt_Completed);
            }

            if (responseBody == null)
            {
                // A missing response, a missing body and a read failure all end as "", so callers
                // never get null.
                responseBody = "";
            }
        }

        return responseBody;
    }

    /**
     * Get the status of the HTTP response
     * @return {@link HttpResponseCode}
     */
    public HttpResponseCode getStatus()
    {
        return status;
    }

    /**
     * Null until setResponse is called. That happens only when the call returned a response.
     */
    protected ResponseBody getBody()
    {
        if (response != null)
        {
            return response.body();
        }

        return null;
    }

    /**
     * Called after a failed request or a response whose status code is not 2xx.
     * <p>Set the status value according to the status code given in the response.</p>
     * <p>Override for additional processing</p>
     * @param status status code of response
     */
    protected void setStatus(HttpResponseCode status)
    {
        // Subclasses override this and setOkStatus to parse the body. The override runs before any
        // error handler sees the status.
        this.status = status;
    }

    /**
     * Called instead of setStatus() method, only when status is 2xx
     * <p>Set the status value according to the status code given in the response.</p>
     * <p>Override for additional processing or to set a custom status code (like a USER custom error) </p>
     * @param status status code of response
     */
    protected void setOkStatus(HttpResponseCode status)
    {
        this.status = status;
    }

    protected void logResponse(int httpCode)
    {
        Logger.get().debugJsonResponse(getSessionName(), httpCode, getResponseBody());
    }

    /**
     * Final so the stored response cannot be diverted by a subclass.
     */
    public final void setResponse(Response response)
    {
        this.response = response;
    }

    /**
     * Not overridden by the JSON subclasses, so it can be called from within their overrides
     * without re-running body parsing.
     */
    protected void setFailedStatus(HttpResponseCode status)
    {
        this.status = status;
    }
}
