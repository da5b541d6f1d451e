/*
 * A body-carrying session that registers itself as its own error handler. When a session id is
 * given, it sends that id in the X-Von-Session header.
 */
package com.solvidor.infrastructure.network;

import android.content.Intent;

public abstract class SessionWithBodyAndErrorHandler extends SessionWithBody implements SessionBase.ErrorHandler
{
    public SessionWithBodyAndErrorHandler(String sessionName, HttpMethod method, String sessionId)
    {
        super(sessionName, method);

        setErrorHandler(this);

        if (sessionId != null)
        {
            // Added after the superclass built the request, because addHeader rebuilds an
            // existing request.
            addHeader("X-Von-Session", sessionId);
        }
    }

    @Override
    public void onError(HttpResponseCode status)
    {
        // execute calls this for exceptions and non-2xx codes, and only a 401 leads to a
        // broadcast. The broadcast is an intent whose action is the UNAUTHORIZED_INTENT setting,
        // sent through LocalBroadcastManager.
        if (status == HttpResponseCode.Unauthorized_401)
        {
            Intent intent = new Intent(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.UNAUTHORIZED_INTENT));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(VNetworkConfiguration.getInstance().getContext()).sendBroadcast(intent);
        }
    }
}
