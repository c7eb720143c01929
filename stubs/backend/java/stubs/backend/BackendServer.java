/*
 * Stand-in for the app's backend: the HTTP API behind the base URLs in
 * com.melsatra.insta360air.api.support.ApiConfig (AirHttpApi, api/httpapi/*, the message module's
 * MessageService) and the Aliyun OSS object storage the app uploads to with the credentials that
 * API hands out. Plain JDK HTTP server, all state in memory, nothing from outside.
 *
 * Start: BackendServer.start(port) in-process (port 0 picks a free one), or
 *   mvn -o -q test-compile exec:java -Dexec.mainClass=stubs.backend.BackendServer -Dexec.classpathScope=test -Dexec.args=8080
 *
 * The camera's activation is a licence check: its stand-in always refuses (see ServiceRoutes).
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Error codes of the envelope; the app tests 1000, 1001, 1002, 1009, 3002, 3003, 5006. */
    interface Codes {
        int ACCOUNT_EXISTS = 1000;
        int ACCOUNT_NOT_FOUND = 1001;
        int PASSWORD_WRONG = 1002;
        int CAPTCHA_INVALID = 1004;
        int TOKEN_INVALID = 1006;
        int PASSWORD_CHANGED = 1008;
        int ALREADY_BOUND = 1009;
        int DEVICE_REFUSED = 3003;
        int NOT_FOUND = 5006;
        int FORBIDDEN = 5007;
        int BAD_PARAM = 9000;
    }

    /** Answer of a handler that is sent as is, without the {code, data} envelope. */
    static class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Raw json(JSONObject object) {
            return new Raw(200, "application/json;charset=UTF-8", object.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        static Raw html(String html) {
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error answer: envelope with code != 0, errorMsg and errorData. */
    static class ApiError extends RuntimeException {
        final int code;
        final JSONObject errorData;

        ApiError(int code, String msg) {
            this(code, msg, null);
        }

        ApiError(int code, String msg, JSONObject errorData) {
            super(msg);
            this.code = code;
            this.errorData = errorData;
        }
    }

    interface Handler {
        Object handle(Req req) throws IOException;
    }

    /** One request as the app sends it: query, form fields, JSON body, path variables, token. */
    class Req {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> vars = new HashMap<>();
        byte[] body;
        Object json;

        Req(HttpExchange exchange, String path) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null && json instanceof JSONObject) {
                value = ((JSONObject) json).getString(name);
            }
            return value;
        }

        String need(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(Codes.BAD_PARAM, "missing parameter " + name);
            }
            return value;
        }

        int intParam(String name, int def) {
            String value = param(name);
            try {
                return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(Codes.BAD_PARAM, "bad number in " + name);
            }
        }

        long longParam(String name, long def) {
            String value = param(name);
            try {
                return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(Codes.BAD_PARAM, "bad number in " + name);
            }
        }

        JSONObject body() {
            return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
        }

        String header(String name) {
            for (String value : exchange.getRequestHeaders().getOrDefault(name, new ArrayList<String>())) {
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }

        /** The signed-in account of the X-User-Token header, or null. */
        Store.Account user() {
            return store.accountOfToken(header("X-User-Token"));
        }

        Store.Account needUser() {
            Store.Account account = user();
            if (account == null) {
                throw new ApiError(Codes.TOKEN_INVALID, "user token missing or expired");
            }
            return account;
        }

        String remoteIp() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Req req, String[] path) {
            if (!method.equals(req.method) || path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (!segments[i].startsWith("{") && !segments[i].equals(path[i])) {
                    return false;
                }
            }
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    req.vars.put(segments[i].substring(1, segments[i].length() - 1), decode(path[i]));
                }
            }
            return true;
        }
    }

    final Store store = new Store();
    final OssStorage oss;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final String host;

    public BackendServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::serve);
        // the address put into the URLs handed out (objects, share pages)
        this.host = System.getProperty("backend.publicHost", host.equals("0.0.0.0") ? "127.0.0.1" : host);
        oss = new OssStorage(this);
        oss.start(host, port == 0 ? 0 : port + 1);
        AccountRoutes.register(this);
        CommunityRoutes.register(this);
        ServiceRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks free ports (API, and OSS endpoint). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer("127.0.0.1", port);
        server.http.start();
        return server;
    }

    /** Endpoint URL for the OSS client (uploads of works, avatars and logs). */
    public String ossEndpoint() {
        return oss.endpoint();
    }

    String publicHost() {
        return host;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of this server, ending in a slash as Retrofit wants it. */
    public String baseUrl() {
        return "http://" + host + ":" + port() + "/";
    }

    public void stop() throws IOException {
        oss.stop();
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (oss.claims(exchange, path)) {
                oss.serve(exchange, path);
                return;
            }
            Req req = new Req(exchange, trimSlashes(path));
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            req.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (req.body.length > 0) {
                String text = new String(req.body, StandardCharsets.UTF_8);
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(text, req.params);
                } else if (text.trim().startsWith("{") || text.trim().startsWith("[")) {
                    req.json = JSON.parse(text);
                }
            }
            String[] segments = req.path.split("/");
            Route found = null;
            for (Route route : routes) {
                if (route.matches(req, segments)) {
                    found = route;
                    break;
                }
            }
            if (found == null) {
                send(exchange, new Raw(404, "text/plain", ("no endpoint " + req.method + " /" + req.path).getBytes(StandardCharsets.UTF_8)));
                return;
            }
            JSONObject envelope = new JSONObject();
            try {
                Object result;
                synchronized (store) {
                    result = found.handler.handle(req);
                }
                if (result instanceof Raw) {
                    send(exchange, (Raw) result);
                    return;
                }
                envelope.put("code", 0);
                envelope.put("data", result == null ? new JSONObject() : result);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("errorMsg", e.getMessage());
                envelope.put("errorData", e.errorData);
            }
            send(exchange, Raw.json(envelope));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, Raw raw) throws IOException {
        if (raw.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        }
        for (Map.Entry<String, String> header : raw.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean noBody = raw.body == null || raw.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(raw.status, noBody ? -1 : raw.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(raw.body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    static String trimSlashes(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "0.0.0.0";
        BackendServer server = new BackendServer(host, port);
        server.http.start();
        System.out.println("Backend stand-in: API " + server.baseUrl() + ", OSS endpoint " + server.ossEndpoint()
                + ", mail outbox " + server.baseUrl() + "_stub/outbox?email=");
    }
}
