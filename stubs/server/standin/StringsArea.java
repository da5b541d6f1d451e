// Stand-in server (test code): the content server's string table servlet and its pages (the terms,
// the reasonable use policy, help).
package standin;

import org.json.JSONObject;

import java.util.List;

final class StringsArea {

    private final StandInServer server;
    private final ServerState state;

    StringsArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/cms/StringTableServlet", this::stringTable);
        server.on("GET", "/cms/([^/]*)\\.html", this::page);
    }

    private StandInServer.Reply page(StandInServer.Request request) {
        List<String> page = state.pages.get(request.path(1));
        return page == null ? StandInServer.Reply.notFound() : StandInServer.Reply.page(200, page.get(0), page.get(1));
    }

    /**
     * 204 when the app's table ("ver") is not older than the server's, else the whole table.
     */
    private StandInServer.Reply stringTable(StandInServer.Request request) throws Exception {
        String version = request.query("ver");
        if (version != null && !isOlder(version, state.stringTableVersion)) {
            return StandInServer.Reply.noContent();
        }
        return StandInServer.Reply.ok(new JSONObject()
                .put("version", state.stringTableVersion)
                .put("stringTable", state.stringTable));
    }

    private static boolean isOlder(String version, String than) {
        try {
            return Long.parseLong(version) < Long.parseLong(than);
        } catch (NumberFormatException e) {
            return !version.equals(than);
        }
    }
}
