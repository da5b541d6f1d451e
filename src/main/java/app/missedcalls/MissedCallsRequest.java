/*
 * Builds the GET request that asks the message servlet for incoming missed calls, oldest first.
 * The constructor reads the current account for two identifiers, takes the base URL from
 * preferences and appends fixed query parameters; the reply is parsed by a MissedCallsResponse.
 */
package app.missedcalls;

import account.AccountManager;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithoutBody;
import settings.AppSettings;
import preferences.PreferencesProvider;

public class MissedCallsRequest extends SessionWithoutBody {

    public MissedCallsRequest(long timeStamp) {
        super("GetMissedCallsRequest", SessionBase.HttpMethod.GET, false);

        IAccountData accountData = AccountManager.getInstance().getAccountData();
        setUrl(getServiceUrl() + "/MessageServlet");
        // securityToken carries the account's user id, while solvidorId carries the SIP user id.
        addUrlParameter("securityToken", accountData.getUserId());
        addUrlParameter("solvidorId", accountData.getSipData().getUserId());
        addUrlParameter("requestType", "search");
        addUrlParameter("messageType", "MissedCall");
        addUrlParameter("messageDirection", "I");
        // timeStamp is sent as newerTime in decimal form and paired with timestampType
        // CREATION_TIME.
        addUrlParameter("newerTime", Long.toString(timeStamp));
        addUrlParameter("timestampType", "CREATION_TIME");
        addUrlParameter("sortOrder", "OLDEST_FIRST");
        addUrlParameter("clientVersion", AppSettings.getInstance().getClientVersion());
        addUrlParameter("pageOrder", "OLDEST_FIRST");
        addUrlParameter("apiVersion", "3.0");
    }

    public static String getServiceUrl() {
        // WMPY_URL wins when set; otherwise MWS_URL is used with /MessageServlet removed, so the
        // constructor's own suffix is not doubled, e.g. base/MessageServlet becomes base. With
        // neither key set the result is empty, and the request URL is just /MessageServlet.
        String url = PreferencesProvider.getInstance().values().getString("WMPY_URL", null);
        if (url == null) {
            url = PreferencesProvider.getInstance().values().getString("MWS_URL", "").replace("/MessageServlet", "");
        }
        return url;
    }

    @Override
    protected MissedCallsResponse createResponseObject() {
        return new MissedCallsResponse();
    }
}
