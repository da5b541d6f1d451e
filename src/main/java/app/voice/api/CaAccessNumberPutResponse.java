/*
 * Reads back the city and number from the first element of the reply's "accessNumberInfo" array
 * and ignores any other elements.
 */
package app.voice.api;

import com.solvidor.infrastructure.network.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class CaAccessNumberPutResponse extends JsonResponse {
    private String city;
    private String number;

    public CaAccessNumberPutResponse() {
        super("CaAccessNumberPutResponse");
    }

    @Override
    public boolean parseResponseBody() {
        JSONException JSONException;
        // If "number" is missing, city is already set while the method returns false, so callers
        // should check the result before using either getter.
        try {
            JSONArray anArray = this.getJsonBody().getJSONArray("accessNumberInfo");
            this.city = anArray.getJSONObject(0).getString("city");
            this.number = anArray.getJSONObject(0).getString("number");
            return true;
        } catch (JSONException JSONException2) {
            JSONException = JSONException2;
        }
        JSONException.printStackTrace();
        return false;
    }

    public String getNumber() {
        return this.number;
    }

    public String getCity() {
        return this.city;
    }
}
