package com.solvidor.infrastructure.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.HashMap;

/**
 ** A mock OkHttpClient that will return a preset {@link Response} object for each request sent
 ** through it.
 ** <p>
 **     <b>Key usages:</b>
 **     <ul>
 **         <li>
 **             {@link #build(String, String, int)}: Builds the mock OkHttpClient
 **         </li>
 **         <li>
 **             {@link #addToLastRequestsMap(String, Request)}: Saves the last request sent via
 **             the mock OkHttpClient under its key
 **         </li>
 **         <li>
 **             {@link #getLastRequest(String)}: Retrieves the last request sent via a certain
 **             mock OkHttpClient from the list of last requests
 **         </li>
 **     </ul>
 ** </p>
 */
public class VMockHttpClient
{
    /**
     * Last request per key, shared by every mock client built here. Created on first use.
     */
    private static HashMap<String, Request> mRequests;

    /**
     * With no exception, every request gets the preset response.
     */
    public static OkHttpClient build(final String key, final String resultBody, final int mockedResponse) {
        return build(key, resultBody, mockedResponse, null);
    }

    /**
     * The interceptor never calls chain.proceed, so no request reaches the network.
     */
    public static OkHttpClient build(final String key, final String resultBody, final int mockedResponse, final IOException exception) {
        OkHttpClient client = new OkHttpClient();

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Thrown before the request is recorded, so getLastRequest does not see a request
                // that failed this way.
                if (exception != null) {
                    throw exception;
                }

                addToLastRequestsMap(key, chain.request());
                // A null resultBody becomes an empty body. The code is used as given, so a non-2xx
                // value drives SessionBase.execute into its error path.
                return new Response.Builder()
                                   .protocol(Protocol.HTTP_1_1)
                                   .request(chain.request())
                                   .body(ResponseBody.create(SessionBase.MEDIA_TYPE_TEXT_JSON,
                                                              resultBody == null ? "" : resultBody))
                                   .code(mockedResponse)
                                   .build();
            }
        };

        client.interceptors().add(interceptor);

        return client;
    }

    private static void addToLastRequestsMap(String caller, Request request)
    {
        if(mRequests == null)
        {
            mRequests = new HashMap<>();
        }

        // A later request under the same key replaces the earlier one.
        mRequests.put(caller, request);
    }

    /**
     * Returns null when nothing has been recorded for this key yet.
     */
    public static Request getLastRequest(String caller)
    {
        if(mRequests != null)
        {
            return mRequests.get(caller);
        }

        return null;
    }
}
