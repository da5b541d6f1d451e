/*
 * Reuses the turnaround response parsing for the block list and only marks a 401 as an invalid
 * session.
 */
package blocklist;

import com.solvidor.infrastructure.network.HttpResponseCode;
import app.calls.turnaround.TurnaroundPutResponse;
import app.calls2.CallResultCode;

/**
 * The block list answers as the turnaround list does: 200 carries
 * {"failedNumberList":{"failedNumber":[{"number":…,"errorCode":"selectivecallblock_err_N"}]}}, 403
 * carries {"code":"selectivecallblock_err_N",…}. A 401 (the session is gone) is told apart, as the
 * screens then show nothing while the app signs out.
 */
public class AddBlockedNumbersResponse extends TurnaroundPutResponse {

    public AddBlockedNumbersResponse(String[] numbers) {
        super(numbers);
    }

    @Override
    protected void setStatus(HttpResponseCode status) {
        // The parent sets the result from the status first; a 401 then overrides it, so the order
        // of these steps matters.
        super.setStatus(status);
        if (status.equals(HttpResponseCode.Unauthorized_401)) {
            result = CallResultCode.RESULT_INVALID_SESSION;
        }
    }

    public CallResultCode getResultCode() {
        // The same value as getResult.
        return getResult();
    }

    /**
     * The numbers the request carried.
     */
    public String[] getNumbers() {
        // The array given to the constructor, which the parent keeps.
        return numbers;
    }
}
