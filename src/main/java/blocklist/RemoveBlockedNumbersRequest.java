/*
 * Builds the DELETE that removes numbers from this device's block list; with no body, the numbers
 * go in the query and are also kept for the response.
 */
package blocklist;

import account.AccountManager;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithoutBodyAndErrorHandler;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

/**
 * Removes numbers from the block list: DELETE 3/selectivecallblock/{deviceId}, one phoneNumber
 * query parameter per number.
 */
public class RemoveBlockedNumbersRequest extends SessionWithoutBodyAndErrorHandler {
    private String[] numbers;

    public RemoveBlockedNumbersRequest(String[] numbers) {
        super("RemoveBlockedNumbersRequest", SessionBase.HttpMethod.DELETE, AccountManager.getInstance().getAccessToken(), true);
        // Passed on to the response through createResponseObject.
        this.numbers = numbers;
        setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.ARS_SERVER_URL) + "3/selectivecallblock/" + AccountManager.getInstance().getDeviceId());
        for (String number : numbers) {
            // The same name repeats, one per number, e.g. {"1","2"} gives phoneNumber=1 and
            // phoneNumber=2.
            addUrlParameter("phoneNumber", number);
        }
    }

    @Override
    protected RemoveBlockedNumbersResponse createResponseObject() {
        return new RemoveBlockedNumbersResponse(numbers);
    }
}
