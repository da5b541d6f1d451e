/*
 * Accepts any properties reply: parseResponseBody reports success without reading the body.
 */
package app.voice.api;

import com.solvidor.infrastructure.network.JsonResponse;

public class PropertiesPutResponse extends JsonResponse {

    public PropertiesPutResponse() {
        super("PropertiesPutResponse");
    }

    @Override
    public boolean parseResponseBody() {
            return true;
    }
}
