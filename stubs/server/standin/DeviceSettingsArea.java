// Stand-in server (test code): the device settings area of the account server: ringing status
// and push token.
package standin;

import org.json.JSONObject;

final class DeviceSettingsArea {

    private final StandInServer server;
    private final ServerState state;

    DeviceSettingsArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("PUT", "/3/deviceringingstatus/([^/]*)", this::ringingStatus);
        server.on("PUT", "/3/pushtoken/([^/]*)", this::pushToken);
    }

    private StandInServer.Reply ringingStatus(StandInServer.Request request) throws Exception {
        if (!state.extensions.containsKey(request.path(1))) {
            return StandInServer.Reply.notFound();
        }
        if (state.ringingStatusError != 0) {
            return StandInServer.Reply.refused("RINGING_STATUS_ERR_" + state.ringingStatusError, "ringing status refused");
        }
        state.ringingStatus.put(request.path(1), Boolean.parseBoolean(request.json().optString("ringingStatus")));
        return StandInServer.Reply.ok(new JSONObject());
    }

    private StandInServer.Reply pushToken(StandInServer.Request request) throws Exception {
        if (!state.devices.containsKey(request.path(1))) {
            return StandInServer.Reply.notFound();
        }
        state.pushTokens.put(request.path(1), request.json().optString("token"));
        return StandInServer.Reply.ok(new JSONObject());
    }
}
