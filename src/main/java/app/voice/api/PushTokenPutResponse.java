/*
 * Accepts any push-token reply: parseResponseBody returns true without reading the body.
 */
package app.voice.api;

import com.solvidor.infrastructure.network.JsonResponse;

public class PushTokenPutResponse extends JsonResponse {

    public PushTokenPutResponse() {
        super("PushTokenPutResponse");
    }

    @Override
    public boolean parseResponseBody() {
            return true;
    }
}
