package com.solvidor.infrastructure.network;

import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 ** Provides OkHttpClient. If an alternative OkHttpClient was given, will return it, otherwise will
 ** return the default built in OkHttpClient
 */
@SuppressWarnings("unchecked")
public class VHttpClientProvider
{
    /**
     * Raw map from session name to OkHttpClient. The cast in getHttpClient relies on that, and
     * every lookup tolerates the map being null.
     */
    private Map alternativeClients = null;
    private static VHttpClientProvider instance;

    private VHttpClientProvider()
    {

    }

    private OkHttpClient createDefaultClient()
    {
        OkHttpClient httpClient = new OkHttpClient();
        // 30 s to connect, 40 s for each read and write.
        httpClient.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(40000, TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(40000, TimeUnit.MILLISECONDS);

        return httpClient;
    }

    /**
     * Created lazily on the first call.
     */
    public static VHttpClientProvider getInstance()
    {
        if (instance == null)
        {
            instance = new VHttpClientProvider();
        }
        return instance;
    }

    /**
     * When no alternative matches, each call builds a new default client, so sessions do not share
     * one.
     */
    public OkHttpClient getHttpClient(String sessionName)
    {
        OkHttpClient client = null;
        if(alternativeClients != null && sessionName != null)
        {
            client = (OkHttpClient)alternativeClients.get(sessionName);
        }

        /*
            If no alternative client exists or if no session name was given, create and return a default client.
            An alternative client is retrieved only if the desired key ('sessionName') is given
        */
        return client != null ? client : createDefaultClient();
    }

    public void removeAlternativeHttpClient(String sessionName)
    {
        if(alternativeClients != null)
        {
            //Remove will not throw exception, even if 'sessionName' doesn't exist in map
            alternativeClients.remove(sessionName);
        }
    }
}
