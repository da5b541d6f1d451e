/*
 * Turns the HTTP status of a status update into a CallResultCode. Unlike the other put responses
 * it never parses the body, so the result comes only from setStatus, and isEnabled returns the
 * flag that was requested rather than one read from the server.
 */
package app.calls.turnaround;

import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.JsonResponse;

import app.calls2.CallResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnaroundPutStatusResponse extends JsonResponse {
    /**
     * Has no initial value, so it stays null if setStatus never runs or if a 403 body has no
     * parseable code field.
     */
    protected CallResultCode result;
    private boolean enabled;

    public TurnaroundPutStatusResponse(boolean enabled) {
        super("GalveDorPutStatusResponse");
        this.enabled = enabled;
    }

    // A 403 response carries the server's error code in its body
    @Override
    protected void  setStatus(HttpResponseCode status) {
        super.setStatus(status);
        if (status.equals(HttpResponseCode.Forbidden_403)) {
            try {
                String jsonString = getResponseBody();
                JSONObject json = new JSONObject(jsonString);
                String serverCode = json.getString("code");
                result = CallResultCode.fromServerCode(serverCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            result = CallResultCode.RESULT_GENERAL;
        }
    }

    @Override
    public boolean parseResponseBody() {
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CallResultCode getResult()           { return result; }

}
