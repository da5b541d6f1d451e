// Stand-in server (test code): the settings area of the account server: a device's client
// settings, its outgoing caller ID and the properties a mobile number sets (the SMS preference).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;


final class SettingsArea {

    private final StandInServer server;
    private final ServerState state;

    SettingsArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/3/clientsettings/([^/]*)", this::clientSettings);
        server.on("PUT", "/3/obcallerid/([^/]*)", this::setCallerId);
        server.on("PUT", "/3/extension/([^/]*)/properties", this::putProperties);
    }

    /**
     * Whether the device's number rings, and the caller IDs its account can show: its home
     * number, with status "1" once the device has chosen it.
     */
    private StandInServer.Reply clientSettings(StandInServer.Request request) throws Exception {
        String mobileNumber = state.devices.get(request.path(1));
        if (mobileNumber == null) {
            return StandInServer.Reply.notFound();
        }
        ServerState.Account account = state.extensions.get(mobileNumber);
        boolean chosen = account.number.equals(state.callerIds.get(request.path(1)));
        JSONObject home = new JSONObject()
                .put("type", "home")
                .put("number", account.number)
                .put("status", chosen ? "1" : "0");
        return StandInServer.Reply.ok(new JSONObject()
                .put("deviceRingingStatus", state.ringingStatus.getOrDefault(mobileNumber, false))
                .put("obCallerId", new JSONObject().put("callerId", new JSONArray().put(home))));
    }

    /** A device may show only its account's own number; another is refused with OBCALLERID_ERR_1. */
    private StandInServer.Reply setCallerId(StandInServer.Request request) throws Exception {
        String mobileNumber = state.devices.get(request.path(1));
        if (mobileNumber == null) {
            return StandInServer.Reply.notFound();
        }
        String number = ServerState.digits(request.json().optString("id"));
        if (!state.extensions.get(mobileNumber).number.equals(number)) {
            return StandInServer.Reply.refused("OBCALLERID_ERR_1", "not a number of this account");
        }
        state.callerIds.put(request.path(1), number);
        return StandInServer.Reply.ok(new JSONObject());
    }

    /** Refused like every properties request while propertiesError is set. */
    private StandInServer.Reply putProperties(StandInServer.Request request) throws Exception {
        if (!state.extensions.containsKey(request.path(1))) {
            return StandInServer.Reply.notFound();
        }
        if (state.propertiesError != 0) {
            return StandInServer.Reply.refused("PROPERTIES_ERR_" + state.propertiesError, "properties refused");
        }
        state.productPromotion.put(request.path(1),
                Boolean.parseBoolean(request.json().optString("acceptSolvidorProductPromotion")));
        return StandInServer.Reply.ok(new JSONObject());
    }
}
