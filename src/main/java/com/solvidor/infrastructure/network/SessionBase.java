package com.solvidor.infrastructure.network;

import android.os.AsyncTask;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 ** SessionBase represents an HTTP request. Various types of requests should extend this class.
 ** <p>Newly created sessions must contain their own method of retrieving {@link com.squareup.okhttp.Request}
 ** object, and must create a appropriate object that extends the {@link ResponseBase} class</p>
 **/
public abstract class SessionBase
{
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String KEY_CLIENT_TYPE = "clientType";
    public static final String KEY_CLIENT_VERSION = "clientVersion";
    /**
     * Media type used for the default empty bodies, for setBody and for mock responses.
     */
    public static final MediaType MEDIA_TYPE_TEXT_JSON = MediaType.parse("text/json;charset=utf-8");

    private String queryString = null;

    private ErrorHandler errorHandler = null;
    private String sessionName;
    protected Request request;
    private String url;

    private OkHttpClient client;
    /**
     * @param sessionName session name does two things. First, it allows to identify the session name in any problem should occur.
     * Second, if it is not null it tries to find for that session an alternative (different) http client
     */
    protected SessionBase(String sessionName)
    {
        // The client is chosen once, at construction. Later changes to the provider's alternatives
        // do not affect this session.
        client = VHttpClientProvider.getInstance().getHttpClient(sessionName);
        this.sessionName = sessionName;
    }

    protected void addUrlParameter(String name, String value)
    {
        try
        {
            // Only the value is encoded. The name is appended as given, and a null value throws
            // NullPointerException.
            value = URLEncoder.encode(value, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.get().logException(ILogger.eTag.NETWORK, "VHttpSessionBase.addRequestUrlParameter", e);
        }

        if (queryString == null)
        {
            // For example, ("a", "x y") then ("b", "1") gives "a=x+y&b=1".
            queryString = name + "=" + value;
        }
        else
        {
            queryString += "&" + name + "=" + value;
        }
    }

    protected abstract ResponseBase createResponseObject();

    protected void logRequest()
    {
        Logger.get().debugRequestWithoutBody(getName(), request);
    }

    /**
     * Executes the HTTP request.
     * <p>Run this method only if working OUTSIDE main UI Thread, due to Android restrictions.</p>
     * @return ResponseBase object
     */
    public ResponseBase execute()
    {
        // Created before the request runs, so a response object is returned even when the call
        // throws.
        ResponseBase responseObj = createResponseObject();
        int statusCode = 0;
        HttpResponseCode status = HttpResponseCode.OK_200;

        try
        {
            String uri = url;
            if (this.queryString != null)
            {
                // setUrl must have been called and the URL must not already carry a query. A null
                // url yields "null" here, the build fails, and the result is Wasnt_Completed.
                uri += ("?" + queryString);
            }

            // Replaces the placeholder URL set by the subclass constructors. Headers and body are
            // kept.
            request = request.newBuilder().url(uri).build();

            logRequest();

            Call call = client.newCall(request);
            // Synchronous, so it blocks the calling thread until the response arrives or a timeout
            // elapses.
            Response httpResponse = call.execute();
            statusCode = httpResponse.code();
            status = HttpResponseCode.fromCode(statusCode);

            // Attached only when a response arrived. After an exception the body reads as "".
            responseObj.setResponse(httpResponse);
        }
        catch (Exception e)
        {
            Logger.get().logException("VHttpSessionBase.execute:HttpClient.execute [" + sessionName + "] " + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
            status = HttpResponseCode.Wasnt_Completed; //The only cause for getting this message is for some reason an exception was thrown
        }

        // A 2xx status goes to setOkStatus without the error handler. Anything else goes to
        // setStatus and then onError.
        if (status != HttpResponseCode.Wasnt_Completed)
        {
            if (statusCode >= 200 && statusCode < 300)
            {
                responseObj.setOkStatus(status);
            }
            else
            {
                responseObj.setStatus(status);
                if (errorHandler != null)
                {
                    errorHandler.onError(status);
                }
            }
        }
        else
        {
            // After an exception statusCode is still 0, and that is the code logged below.
            responseObj.setStatus(status);
            if (errorHandler != null)
            {
                errorHandler.onError(status);
            }
        }

        responseObj.logResponse(statusCode);

        return responseObj;
    }

    /**
     * The callback runs on the main thread. Each call starts a new task that runs execute again.
     */
    public void executeAsync(ResponseCallback callback)
    {
        new AsyncExecuteTask(this, callback).execute();
    }

    /**
     * Set the URL of current request
     * @param sessionUrl - URL of HTTP request
     */
    protected void setUrl(String sessionUrl)
    {
        this.url = sessionUrl;
    }
    
    /**
     * Set a custom {@link com.squareup.okhttp.Request} object. {@link com.squareup.okhttp.Request}.Builder should
     * be used to create the object
     * @param request - current HTTP request
     */
    protected void setRequest(Request request)
    {
        this.request = request;
    }

    /**
     * request must already exist. addHeader appends, so adding the same name twice sends both
     * values.
     */
    protected void addHeader(String key, String value)
    {
        request = request.newBuilder().addHeader(key, value).build();
    }

    public String getName()
    {
        return this.sessionName;
    }

    public interface ErrorHandler
    {
        void onError(HttpResponseCode status);
    }

    public void setErrorHandler(ErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    public enum HttpMethod {GET, DELETE, PUT, POST, PATCH}

    private class AsyncExecuteTask extends AsyncTask<Void, Void, ResponseBase>
    {
        private SessionBase session;
        private ResponseCallback callback;

        AsyncExecuteTask(SessionBase session, ResponseCallback callback)
        {
            this.session = session;
            this.callback = callback;
        }

        protected ResponseBase executeInBackground(Void... params)
        {
            return this.session.execute();
        }

        protected void deliverResult(ResponseBase response)
        {
            // callback must not be null. It is invoked for failed requests as well.
            callback.onResponse(response);
        }

        @Override
        protected ResponseBase doInBackground(Void... arg0)
        {
            // Runs on a worker thread. onPostExecute then delivers the result on the main thread.
            return executeInBackground(arg0);
        }

        @Override
        protected void onPostExecute(ResponseBase response)
        {
            deliverResult(response);
        }
    }
}
