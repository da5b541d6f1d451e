/*
 * A body-less session that handles its own errors. It registers itself with setErrorHandler, adds
 * the X-Von-Session header when a session id is passed, and forwards allowDefaultValues so the
 * client query parameters can be added.
 */
package com.solvidor.infrastructure.network;

import android.content.Intent;

public abstract class SessionWithoutBodyAndErrorHandler extends
        SessionWithoutBody implements SessionBase.ErrorHandler
{
    public SessionWithoutBodyAndErrorHandler(String sessionName, HttpMethod method, String sessionId,
                                             boolean allowDefaultValues)
    {
        super(sessionName, method, allowDefaultValues);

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
        // This runs for exceptions and non-2xx codes. Only a 401 sends the UNAUTHORIZED_INTENT
        // broadcast; every other status is left to the response object.
        if (status == HttpResponseCode.Unauthorized_401)
        {
            Intent intent = new Intent(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.UNAUTHORIZED_INTENT));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(VNetworkConfiguration.getInstance().getContext()).sendBroadcast(intent);
        }
    }
}
