/*
 * Accepts any terms reply: parseResponseBody returns true without reading the body.
 */
package app.voice.api;

import com.solvidor.infrastructure.network.JsonResponse;

public class TosPutResponse extends JsonResponse {

    public TosPutResponse() {
        super("TosPutResponse");
    }

    @Override
    public boolean parseResponseBody() {
            return true;
    }
}
