package blocklist;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.JsonResponse;
import app.calls2.CallResultCode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 200 carries {"failedNumberList":{"failedNumber":[{"number":…,"errorCode":"selectivecallblock_err_N"}]}};
 * the first failed number's code becomes the result. 403 carries {"code":"selectivecallblock_err_N",…};
 * 401 (the app signs out) is an invalid session; any other status is a general error.
 */
public class AddBlockedNumbersResponse extends JsonResponse {
    protected CallResultCode result = CallResultCode.RESULT_NO_ERROR;
    protected String[] numbers;

    public AddBlockedNumbersResponse(String[] numbers) {
        this("AddBlockedNumbersResponse", numbers);
    }

    protected AddBlockedNumbersResponse(String name, String[] numbers) {
        super(name);
        this.numbers = numbers;
    }

    @Override
    protected void setStatus(HttpResponseCode status) {
        super.setStatus(status);
        if (status.equals(HttpResponseCode.Forbidden_403)) {
            try {
                result = CallResultCode.fromServerCode(new JSONObject(getResponseBody()).getString("code"));
            } catch (JSONException e) {
                result = CallResultCode.RESULT_GENERAL;
            }
        } else if (status.equals(HttpResponseCode.Unauthorized_401)) {
            result = CallResultCode.RESULT_INVALID_SESSION;
        } else {
            result = CallResultCode.RESULT_GENERAL;
        }
    }

    @Override
    public boolean parseResponseBody() {
        try {
            JSONArray errors = getJsonBody().getJSONObject("failedNumberList").getJSONArray("failedNumber");
            if (errors.length() > 0) {
                result = CallResultCode.fromServerCode(errors.getJSONObject(0).getString("errorCode"));
            }
        } catch (JSONException e) {
            Logger.get().logException(ILogger.eTag.CALLS, getClass().getSimpleName() + ": failed to parse Json", e);
            return false;
        }
        return true;
    }

    public CallResultCode getResultCode() {
        return result;
    }

    /**
     * The numbers the request carried.
     */
    public String[] getNumbers() {
        return numbers;
    }
}
