/*
 * Turns a put call's HTTP status and JSON body into a CallResultCode; the numbers from the request
 * are stored but not read here. setStatus runs first: on a 403 it takes the body's code field, and
 * on any other status it sets the general error. parseResponseBody may then replace that value
 * with the errorCode of the first failed number, and getResult reports whichever value was written
 * last.
 */
package app.calls.turnaround;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.JsonResponse;

import app.calls2.CallResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnaroundPutResponse extends JsonResponse {
    /**
     * This starting value survives only when nothing overwrites it, for example a 403 whose body
     * lacks a readable code field.
     */
    protected CallResultCode result = CallResultCode.RESULT_NO_ERROR;
    protected String[] numbers;

    public TurnaroundPutResponse(String[] numbers) {
        super("GalveDorPutResponse");
        this.numbers = numbers;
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
            // Every status other than 403 sets the general error here. parseResponseBody can
            // later replace it with a failed number's code.
            result = CallResultCode.RESULT_GENERAL;
        }
    }

    @Override
    public boolean parseResponseBody() {
        try {
            // If either key is missing, the method returns false and result stays as setStatus
            // left it. An empty failedNumber array also leaves it unchanged, and with several
            // entries only index 0 counts.
            JSONArray errors = getJsonBody().getJSONObject("failedNumberList").getJSONArray("failedNumber");
            if (errors.length() > 0) {
                result = CallResultCode.fromServerCode(errors.getJSONObject(0).getString("errorCode"));
            }
        }
        catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.CALLS, "SelectiveCallBlockPutResponse:parseOKResponseBody() failed to parse Json", e);
            return false;
        }
        return true;
    }

    public CallResultCode getResult() {
        return result;
    }
}
