// Stand-in server (test code): the client-properties area of the account server.
package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PropertiesArea {

    private final StandInServer server;
    private final ServerState state;

    PropertiesArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/3/extension/([^/]*)/properties", this::getProperties);
    }

    /**
     * The general properties for anyone, with the stand-in's pages: help, and while the auto-login
     * feature is on the voice mail and home-account pages (the app adds number and login token);
     * the state's own properties win. For a registered mobile number also its account's fields.
     * A suspended account is refused with PROPERTIES_ERR_1. A failing service answers 500.
     */
    private StandInServer.Reply getProperties(StandInServer.Request request) throws Exception {
        if (state.propertiesFailing) {
            throw new IllegalStateException("properties service failing");
        }
        ServerState.Account account = state.extensions.get(request.path(1));
        if (state.propertiesError != 0) {
            return StandInServer.Reply.refused("PROPERTIES_ERR_" + state.propertiesError, "properties refused");
        }
        if (account != null && "SUSPENDED".equals(account.status)) {
            return StandInServer.Reply.refused("PROPERTIES_ERR_1", "account suspended");
        }
        Map<String, String> pages = new HashMap<>();
        for (String key : List.of("HELP_URL_US", "HELP_URL_US_ES", "HELP_URL_GB", "HELP_URL_CA")) {
            pages.put(key, server.url() + "cms/help.html");
        }
        if ("true".equals(state.properties.get("ENABLE_AUTOLOGIN_VOICEMAIL_FEATURE"))) {
            for (String language : List.of("_EN", "_ES")) {
                pages.put("VOICEMAIL_URL" + language, server.url() + "voicemail/");
                pages.put("MOLA_ACCOUNT_URL" + language, server.url() + "account/");
            }
        }
        pages.putAll(state.properties);
        JSONObject values = new JSONObject(pages);
        values.put("CMS_URL", server.url() + "cms");
        values.put("WMPY_URL", server.url() + "wmpy");
        JSONObject body = new JSONObject().put("properties", values);
        if (account != null) {
            body.put("appId", account.number)
                    .put("apiKey", account.region)
                    .put("deviceToken", request.query("deviceID"))
                    .put("incomingCallsAllowed", account.incomingCallsAllowed)
                    .put("voiceNumber", request.path(1))
                    .put("tosUpdated", !state.tosVersion.equals(account.acceptedTosVersion))
                    .put("tosVersion", state.tosVersion)
                    .put("tosUrl", server.url() + "cms/tos.html");
        }
        return StandInServer.Reply.ok(body);
    }
}
