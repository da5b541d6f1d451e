/*
 * Reads the device's selective callback state from a GET reply: a status flag and the list of
 * numbers. isEnabled and getNumbers expose them once parseResponseBody has run.
 */
package app.calls.turnaround;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnaroundGetResponse extends JsonResponse {
    /**
     * Raw list of number strings; it is null until parseResponseBody runs.
     */
    private ArrayList numbers;
    private boolean enabled;

    public TurnaroundGetResponse() {
        super("CalTurnaroundGetResponse");
    }

    @Override
    public boolean parseResponseBody() {
        try {
            // The list is replaced before anything is read. If parsing fails partway, the list
            // holds only the numbers read before the failing entry, and enabled keeps its earlier
            // value when its own key is what failed.
            numbers = new ArrayList();
            enabled = getJsonBody().getBoolean("selectiveCallBackStatus");
            JSONArray callbacksList = getJsonBody().getJSONObject("selectiveCallBackList").getJSONArray("selectiveCallBack");

            for (int count = 0; count < callbacksList.length(); count ++) {
                JSONObject nextObject = callbacksList.getJSONObject(count);
                String nextNumber = nextObject.getString("number");
                numbers.add(nextNumber);
            }
        }

        catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.CALLS, "CalTurnaroundGetResponse:parseOKResponseBody() failed to parse Json", e);
            return false;
        }

        return true;
    }

    public List getNumbers() {
        return numbers;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
