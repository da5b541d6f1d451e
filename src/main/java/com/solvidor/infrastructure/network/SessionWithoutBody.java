/*
 * Builds a placeholder GET, PUT or DELETE request with a JSON Content-Type header. It can also
 * queue the client defaults as query parameters, which SessionBase.execute joins to the URL.
 */
package com.solvidor.infrastructure.network;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public abstract class SessionWithoutBody extends SessionBase
{
    protected SessionWithoutBody(String sessionName, HttpMethod method, boolean allowDefaultValues)
    {
        super(sessionName);
        RequestBody body = null;

        // PUT and DELETE get an empty text/json body, and GET gets null because OkHttp's builder
        // refuses a body on GET. POST and PATCH throw.
        switch(method)
        {
            case DELETE:
            case PUT:
            {
                body = RequestBody.create(MEDIA_TYPE_TEXT_JSON, "");
                break;
            }

            case GET:
            {
                //GET requests carry no body
                break;
            }

            default:
            {
                throw new IllegalArgumentException("VHttpSessionWithoutBody: Unsupported Method Type:" + method.name());
            }
        }

        setRequest(new Request.Builder()
                            .url("HTTP://default_url")
                            .method(method.name(), body)
                            .build());
        addHeader("Content-Type", "application/json" + ";charset=" + "UTF-8");

        if(allowDefaultValues)
        {
            // These are URL-encoded and appended in this order, giving for example
            // "clientType=A&clientVersion=B&productName=C".
            addUrlParameter(KEY_CLIENT_TYPE, VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.CLIENT_TYPE));
            addUrlParameter(KEY_CLIENT_VERSION, VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.PRODUCT_VERSION));
            addUrlParameter(KEY_PRODUCT_NAME, VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.PRODUCT_NAME));
        }
    }
}
