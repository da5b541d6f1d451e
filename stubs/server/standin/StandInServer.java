// Stand-in for the app's servers in tests and tries: the account server (ARS, paths under /3/) and
// the content server (CMS, under /cms/), a small HTTP server on a free loopback port that answers
// from its own ServerState. Not the real service; test code only.
package standin;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** One request as a handler sees it. */
    public static final class Request {
        private final Matcher path;
        private final Map<String, String> query;
        private final String body;
        private final Headers headers;

        Request(Matcher path, Map<String, String> query, String body, Headers headers) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** The n-th group of the route's path pattern. */
        public String path(int group) {
            return path.group(group);
        }

        public String query(String name) {
            return query.get(name);
        }

        /** The JSON body; empty when there is none. */
        public JSONObject json() throws JSONException {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** A status and a body (none for 204), JSON unless it is a page. */
    public static final class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body) {
            this(status, body, "application/json");
        }

        private Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Reply ok(JSONObject body) {
            return new Reply(200, body.toString());
        }

        /** A small HTML page: its title as heading, then its text. */
        public static Reply page(int status, String title, String text) {
            return new Reply(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>", "text/html");
        }

        public static Reply noContent() {
            return new Reply(204, null);
        }

        /** The account server's refusal: 403 with the reason in "param" (e.g. "REGISTRATION_ERR_1"). */
        public static Reply refused(String param, String description) throws JSONException {
            return new Reply(403, new JSONObject().put("description", description).put("param", param).toString());
        }

        public static Reply notFound() {
            return new Reply(404, "{}");
        }

        public static Reply unauthorized() {
            return new Reply(401, "{}");
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;
        final boolean opensSession;

        Route(String method, Pattern path, Handler handler, boolean opensSession) {
            this.method = method;
            this.path = path;
            this.handler = handler;
            this.opensSession = opensSession;
        }
    }

    public final ServerState state = new ServerState();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every area of the server registers its routes here.
        new PropertiesArea(this).register();
        new AccountArea(this).register();
        new DeviceSettingsArea(this).register();
        new StringsArea(this).register();
        new SettingsArea(this).register();
        new BlockingArea(this).register();
        new AccessNumberArea(this).register();
        new MainScreenArea(this).register();
        new CallsArea(this).register();
        http.createContext("/", this::dispatch);
        http.start();
    }

    /**
     * Adds a route: the method and a pattern the whole path must match. A request in a session
     * (the X-Von-Session header, empty before registration) that the server doesn't know is
     * refused with 401 before it reaches the handler.
     */
    public void on(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler, false));
    }

    /** Adds a route that hands out sessions: the session a request may carry is not checked. */
    public void onOpeningSession(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler, true));
    }

    /** The base address, ending in "/". */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public String host() {
        return http.getAddress().getHostString();
    }

    /**
     * Points the app at this server through its own network settings (the "VNetwork" file), as a
     * chosen custom server; the stored values win over the built-in ones.
     */
    public void pointAppAt(Context context) {
        context.getSharedPreferences("VNetwork", Context.MODE_PRIVATE).edit()
                .putString("ARS_SERVER_URL", url())
                .putString("CMS_SERVER_URL", url() + "cms")
                .putString("ARS_SERVER_URL_TYPE", "CUSTOM")
                .commit();
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply = Reply.notFound();
        try {
            for (Route route : routes) {
                Matcher path = route.path.matcher(exchange.getRequestURI().getPath());
                if (route.method.equals(exchange.getRequestMethod()) && path.matches()) {
                    String session = exchange.getRequestHeaders().getFirst("X-Von-Session");
                    if (!route.opensSession && session != null && !session.isEmpty() && !state.sessions.containsKey(session)) {
                        reply = Reply.unauthorized();
                        break;
                    }
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    reply = route.handler.handle(new Request(path, query(exchange.getRequestURI().getRawQuery()), body, exchange.getRequestHeaders()));
                    break;
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "{}");
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply.type + ";charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
