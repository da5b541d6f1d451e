/*
 * Declares one fetch taking options, success and failure handlers, and a continuation.
 */
package app.sessions;

import java.util.Map;

import app.transform.p_2;

public interface RemoteConfigFetcher {
    Object fetch(final Map options, final p_2 onSuccess, final p_2 onFailure, final q7.d_2 continuation);
}
