/*
 * Parses a successful block list answer into a list of numbers.
 */
package blocklist;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 200 carries {"selectiveCallBlockList":{"selectiveCallBlock":[{"number":…}]}}.
 */
public class GetBlockedNumbersResponse extends JsonResponse {
    /**
     * Empty rather than null before any parse.
     */
    private ArrayList<String> numbers = new ArrayList<String>();

    public GetBlockedNumbersResponse() {
        super("GetBlockedNumbersResponse");
    }

    @Override
    public boolean parseResponseBody() {
        try {
            // Both wrappers are required; an empty array gives an empty list.
            JSONArray list = getJsonBody().getJSONObject("selectiveCallBlockList").getJSONArray("selectiveCallBlock");
            // A fresh list so a repeated parse doesn't append to the previous one; after a failure
            // midway it holds the numbers read so far.
            numbers = new ArrayList<String>();
            for (int i = 0; i < list.length(); i++) {
                numbers.add(list.getJSONObject(i).getString("number"));
            }
        } catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.CALLS, "GetBlockedNumbersResponse: failed to parse Json", e);
            return false;
        }
        return true;
    }

    public ArrayList<String> getBlockedNumbers() {
        return numbers;
    }
}
