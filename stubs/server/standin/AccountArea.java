// Stand-in server (test code): the extension area of the account server: device registration,
// phone number validation and the terms of service.
package standin;

import org.json.JSONObject;

import java.util.UUID;

final class AccountArea {

    private final StandInServer server;
    private final ServerState state;

    AccountArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.onOpeningSession("POST", "/3/extension/([^/]*)/device/([^/]*)", this::registerDevice);
        server.on("GET", "/3/extension/([^/]*)/validation", this::validation);
        server.on("PUT", "/3/extension/([^/]*)/tos/([^/]*)", this::acceptTos);
    }

    /**
     * An unknown account number or a wrong password is refused with REGISTRATION_ERR_1. Otherwise
     * the mobile number becomes an extension of the account, the device gets a session, and the
     * terms the user ticked count as accepted.
     */
    private StandInServer.Reply registerDevice(StandInServer.Request request) throws Exception {
        if (state.registrationError != 0) {
            return StandInServer.Reply.refused("REGISTRATION_ERR_" + state.registrationError, "registration refused");
        }
        JSONObject body = request.json();
        ServerState.Account account = state.accounts.get(ServerState.digits(body.optString("solvidorNumber")));
        if (account == null || !account.password.equals(body.optString("password"))) {
            return StandInServer.Reply.refused("REGISTRATION_ERR_1", "wrong account number or password");
        }
        String mobileNumber = request.path(1);
        state.extensions.put(mobileNumber, account);
        state.devices.put(request.path(2), mobileNumber);
        account.acceptedTosVersion = state.tosVersion;
        String sessionId = UUID.randomUUID().toString();
        state.sessions.put(sessionId, mobileNumber);
        JSONObject sip = new JSONObject()
                .put("userId", account.number)
                .put("password", account.sipPassword)
                .put("proxyServer", server.host())
                .put("proxyPort", "5060")
                .put("proxyId", account.number);
        return StandInServer.Reply.ok(new JSONObject()
                .put("sessionId", sessionId)
                .put("accountRegion", account.region)
                .put("accountStatus", account.status)
                .put("sip", sip));
    }

    private StandInServer.Reply validation(StandInServer.Request request) throws Exception {
        if (!state.extensions.containsKey(request.path(1))) {
            return StandInServer.Reply.notFound();
        }
        return StandInServer.Reply.ok(new JSONObject()
                .put("validationNumber", state.validationNumber)
                .put("validated", state.validationCallsReceived.contains(request.path(1))));
    }

    /** Only in a session of the mobile number itself (else 401, which signs the app out). */
    private StandInServer.Reply acceptTos(StandInServer.Request request) throws Exception {
        if (!request.path(1).equals(state.sessions.get(String.valueOf(request.header("X-Von-Session"))))) {
            return StandInServer.Reply.unauthorized();
        }
        ServerState.Account account = state.extensions.get(request.path(1));
        if (account == null) {
            return StandInServer.Reply.notFound();
        }
        account.acceptedTosVersion = request.json().optString("version");
        return StandInServer.Reply.ok(new JSONObject());
    }
}
