// Stand-in server (test code): the Canadian local access numbers (caaccessnumber) of the account
// server: the list by city, and the one an extension's account has chosen.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class AccessNumberArea {

    private final StandInServer server;
    private final ServerState state;

    AccessNumberArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/3/extension/([^/]*)/caaccessnumber", this::list);
        server.on("PUT", "/3/extension/([^/]*)/caaccessnumber", this::choose);
    }

    /** Every city with its numbers; an extension that is not registered is unauthorized. */
    private StandInServer.Reply list(StandInServer.Request request) throws Exception {
        if (!state.extensions.containsKey(request.path(1))) {
            return BlockingArea.unauthorized();
        }
        JSONArray cities = new JSONArray();
        for (Map.Entry<String, List<String>> city : state.accessNumbers.entrySet()) {
            cities.put(new JSONObject().put("city", city.getKey()).put("accessNumber", new JSONArray(city.getValue())));
        }
        return StandInServer.Reply.ok(new JSONObject().put("accessNumberInfo", cities));
    }

    /** The city and one of its numbers become the account's; any other pair is a bad request. */
    private StandInServer.Reply choose(StandInServer.Request request) throws Exception {
        ServerState.Account account = state.extensions.get(request.path(1));
        if (account == null) {
            return BlockingArea.unauthorized();
        }
        JSONObject chosen = request.json().getJSONObject("accessNumberInfo");
        String city = chosen.getString("city");
        String number = chosen.getString("number");
        List<String> numbers = state.accessNumbers.get(city);
        if (numbers == null || !numbers.contains(number)) {
            return new StandInServer.Reply(400, "{}");
        }
        account.accessCity = city;
        account.accessNumber = number;
        return StandInServer.Reply.ok(new JSONObject().put("accessNumberInfo",
                new JSONArray().put(new JSONObject().put("city", city).put("number", number))));
    }
}
