/*
 * Builds an authenticated DELETE to the per-device selectivecallback path and passes each number
 * as a repeated phoneNumber URL parameter. The framework then calls createResponseObject to get a
 * TurnaroundDeleteResponse that holds the same numbers.
 */
package app.calls.turnaround;

import account.AccountManager;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

public class TurnaroundDeleteRequest extends SessionWithoutBodyAndErrorHandler {
    private String[] numbers;

    public TurnaroundDeleteRequest(String[] numbers) {
        super("GalveDorDeleteRequest", SessionBase.HttpMethod.DELETE, AccountManager.getInstance().getAccessToken(), true);
        this.numbers = numbers;
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallback/" + AccountManager.getInstance().getDeviceId());
        // Adds one phoneNumber parameter per array entry, in array order; an empty array adds
        // none.
        for (int count = 0; count < numbers.length; count++) {
            addUrlParameter("phoneNumber", numbers[count]);
        }
    }

    @Override
    protected TurnaroundDeleteResponse createResponseObject() {
        return new TurnaroundDeleteResponse(numbers);
    }
}
