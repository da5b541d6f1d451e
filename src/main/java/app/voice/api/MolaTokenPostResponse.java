/*
 * Parses a reply holding a token string and an integer validity period in hours; both keys are
 * required.
 */
package app.voice.api;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;

import org.json.JSONException;

public class MolaTokenPostResponse extends JsonResponse {
    private String token;
    /**
     * Stays 0 until a parse succeeds.
     */
    private int validityPeriodInHours;

    public MolaTokenPostResponse() {
        super("MolaTokenPostResponse");
    }

    @Override
    public boolean parseResponseBody() {
        // token is assigned before validityPeriodInHours is read, so a reply that lacks only the
        // period leaves the token set while returning false.
        try {
            this.token = this.getJsonBody().getString("token");
            this.validityPeriodInHours = this.getJsonBody().getInt("validityPeriodInHours");
            return true;
        } catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.NETWORK, "MolaTokenPostResponse:parseOKResponseBody() failed to parse Json", e);
            return false;
        }
    }

    public String getToken() {
        return this.token;
    }

    public int getValidityPeriodInHours() {
        return this.validityPeriodInHours;
    }
}
