// Stand-in server (test code): the calling area: the account server's call set-up (callinit) and
// the message server's missed-call search (MessageServlet, under the WMPY_URL the properties give).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

final class CallsArea {

    private final StandInServer server;
    private final ServerState state;

    CallsArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/3/extension/([^/]*)/callinit/([^/]*)", this::callInit);
        server.on("GET", "/wmpy/MessageServlet", this::searchMessages);
    }

    /**
     * Sets up a call from a registered mobile number. Refusals carry CALLINIT_ERR_n, n counting
     * the app's reasons from 1: 1 the account's own number (with or without country code), 2 a
     * destination that is no number, 3 a suspended account, 4 a device the server doesn't know,
     * 6 a number the server blocks. The access number is the one the account has chosen, if any.
     */
    private StandInServer.Reply callInit(StandInServer.Request request) throws Exception {
        ServerState.Account account = state.extensions.get(request.path(1));
        if (account == null) {
            return StandInServer.Reply.notFound();
        }
        String destination = ServerState.digits(request.path(2));
        if (!state.devices.containsKey(String.valueOf(request.query("deviceID")))) {
            return StandInServer.Reply.refused("CALLINIT_ERR_4", "unknown device");
        }
        if ("SUSPENDED".equals(account.status)) {
            return StandInServer.Reply.refused("CALLINIT_ERR_3", "account suspended");
        }
        if (destination.length() < 3) {
            return StandInServer.Reply.refused("CALLINIT_ERR_2", "not a phone number");
        }
        if (destination.endsWith(account.number)) {
            return StandInServer.Reply.refused("CALLINIT_ERR_1", "the account's own number");
        }
        if (state.blockedDestinations.contains(destination)) {
            return StandInServer.Reply.refused("CALLINIT_ERR_6", "blocked destination");
        }
        state.callInits.add(destination);
        return StandInServer.Reply.ok(new JSONObject()
                .put("accessNumber", account.accessNumber != null ? "+" + account.accessNumber : state.accessNumber)
                .put("useNativeDialer", state.useNativeDialer)
                .put("displayName", account.number));
    }

    /**
     * The missed calls held for the SIP user, newer than the given time, oldest first. The
     * security token must be the one the app derives from the SIP credentials.
     */
    private StandInServer.Reply searchMessages(StandInServer.Request request) throws Exception {
        ServerState.Account account = state.accounts.get(String.valueOf(request.query("solvidorId")));
        if (account == null || !securityToken(account).equals(request.query("securityToken"))) {
            return StandInServer.Reply.refused("MESSAGES_ERR_1", "not authorized");
        }
        long newerThan = Long.parseLong(request.query("newerTime"));
        JSONArray found = new JSONArray();
        for (JSONObject message : state.messagesOf(account.number)) {
            if (message.getLong("creationTime") > newerThan
                    && message.getString("messageType").equals(request.query("messageType"))) {
                found.put(message);
            }
        }
        return StandInServer.Reply.ok(new JSONObject().put("messages", found));
    }

    private static String securityToken(ServerState.Account account) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((account.number + account.sipPassword).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
