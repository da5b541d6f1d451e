/*
 * Prepares sessions that carry a body. The constructor builds a PUT, PATCH or POST request with an
 * empty text/json body, subclasses replace the body through setBody, and SessionBase.execute later
 * puts in the real URL. Helpers add productName, clientType and clientVersion from the network
 * configuration to a JSONObject or to an open JSONStringer.
 */
package com.solvidor.infrastructure.network;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class SessionWithBody extends SessionBase
{
    protected SessionWithBody(String sessionName, HttpMethod method)
    {
        super(sessionName);
        // GET and DELETE are rejected with IllegalArgumentException.
        switch (method)
        {
            case PUT:
            case PATCH:
            case POST:
            {
                // The URL is a placeholder. execute rebuilds the request from the value given to
                // setUrl plus any query string, so setUrl has to be called before execute.
                this.request = new Request.Builder()
                                    .url("HTTP://default_url")
                                    .method(method.name(), RequestBody.create(MEDIA_TYPE_TEXT_JSON, ""))
                                    .build();

                setRequest(this.request);

                break;
            }

            default:
            {
                throw new IllegalArgumentException("VHttpSessionWithBody: Unsupported Method Type:" + method.name());
            }
        }
    }

    @Override
    protected void logRequest()
    {
        super.logRequest();
        String json = "";
        if (request != null)
        {
            // This checks the body's own media type, not the Content-Type header. The bodies built
            // here and in setBody are text/json, so their text is copied into an okio Buffer and
            // logged; other types log "".
            if (request.body().contentType() != null && request.body().contentType().type().equalsIgnoreCase("text"))
            {
                okio.Buffer buffer = new okio.Buffer();
                try
                {
                    request.body().writeTo(buffer);
                    json = buffer.readUtf8();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    json = "";
                }
            }
        }
        Logger.get().debugJson(ILogger.eTag.NETWORK, getName(), json);
    }

    /**
     * Changes and returns the same object. A JSONException is logged and rethrown as a
     * RuntimeException.
     */
    public JSONObject addDefaultJsonValues(JSONObject json)
    {
        try
        {
            json.put("productName", VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.PRODUCT_NAME));
            json.put("clientType", VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.CLIENT_TYPE));
            json.put("clientVersion", VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.PRODUCT_VERSION));
        }
        catch (JSONException e)
        {
            Logger.get().logException(ILogger.eTag.NETWORK, "VHttpPutSessionBase.addDefaultValues", e);
            throw new RuntimeException(e);
        }

        return json;
    }

    public JSONStringer addDefaultStringerValues(JSONStringer json)
    {
        try
        {
            // JSONStringer accepts key() only while an object is open, so object() must already
            // have been called, as createDefaultJson does.
            json.key("productName").value(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.PRODUCT_NAME))
                .key("clientType").value(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.CLIENT_TYPE))
                .key("clientVersion").value(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.PRODUCT_VERSION));
        }
        catch (JSONException e)
        {
            Logger.get().logException(ILogger.eTag.NETWORK, "VHttpPutSessionBase.addDefaultValues", e);
            throw new RuntimeException(e);
        }

        return json;
    }

    public JSONStringer createDefaultJson()
    {
        JSONStringer stringer = new JSONStringer();

        try
        {
            stringer.object();
        }
        catch (JSONException e)
        {
            Logger.get().logException(ILogger.eTag.NETWORK, "VHttpPutSessionBase.getDefaultJSON", e);
            throw new RuntimeException(e);
        }

        // The object is returned still open. The caller adds its own keys and then calls
        // endObject() to complete it.
        return addDefaultStringerValues(stringer);
    }

    public void setBody(String body)
    {
        RequestBody requestBody = RequestBody.create(SessionBase.MEDIA_TYPE_TEXT_JSON, body);
        // This keeps the current method and swaps only the body. addHeader appends, so each call
        // adds another Content-Encoding and Content-Type pair.
        this.request = this.request.newBuilder()
                                   .method(this.request.method(), requestBody)
                                   .addHeader("Content-Encoding", "UTF-8")
                                   .addHeader("Content-Type", "application/json;charset=UTF-8")
                                   .build();
    }
}
