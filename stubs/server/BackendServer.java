package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (config/ApiUrls.java), which can't be had here: a small HTTP server on
 * loopback answering the endpoints the app's jobs call, in the reply shape the app's DataBean reads
 * ({"code":"0","msg":"","data":...}). Replies are computed from the request and the server's state
 * (ServerState) and its data file (data.json). Each route group registers its paths in register().
 * Run alone: java -cp target/classes server.BackendServer [port]
 */
public class BackendServer {

    /** Answers one request; returns the reply's data, or throws Fail for an error reply. */
    public interface Route {
        Object handle(Req req) throws Fail;
    }

    /** An error reply: code other than "0" with a message for the user. */
    public static class Fail extends Exception {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A parsed request: query and form parameters merged, headers, the caller's account if any. */
    public static class Req {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;
        public final String contentType;
        final ServerState state;

        Req(String path, Map<String, String> params, Map<String, String> headers, byte[] body, String contentType,
            ServerState state) {
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.contentType = contentType;
            this.state = state;
        }

        /** This server's address as the app reached it, e.g. http://127.0.0.1:41234 */
        public String base() {
            String host = headers.get("host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        /** A path of this server ("/img/..") as an absolute URL; other values unchanged. */
        public String abs(String pathOrUrl) {
            return pathOrUrl != null && pathOrUrl.startsWith("/") ? base() + pathOrUrl : pathOrUrl;
        }

        /** Copies the object, making every string value that is a path of this server absolute. */
        public com.google.gson.JsonElement absolutize(com.google.gson.JsonElement e) {
            if (e.isJsonObject()) {
                com.google.gson.JsonObject o = new com.google.gson.JsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> m : e.getAsJsonObject().entrySet()) {
                    o.add(m.getKey(), absolutize(m.getValue()));
                }
                return o;
            }
            if (e.isJsonArray()) {
                com.google.gson.JsonArray a = new com.google.gson.JsonArray();
                for (com.google.gson.JsonElement x : e.getAsJsonArray()) {
                    a.add(absolutize(x));
                }
                return a;
            }
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                return new com.google.gson.JsonPrimitive(abs(e.getAsString()));
            }
            return e;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The account of the token header, else of the uid parameter (GET requests carry no headers); may be null. */
        public ServerState.Account account() {
            String token = headers.get("token");
            if (token != null && !token.isEmpty()) {
                ServerState.Account a = state.byToken(token);
                if (a != null) {
                    return a;
                }
            }
            String uid = headers.get("uid");
            if (uid == null || uid.isEmpty()) {
                uid = param("uid");
            }
            return state.byUid(uid);
        }

        /** The caller's account, or an error reply telling the app to log in again. */
        public ServerState.Account user() throws Fail {
            ServerState.Account a = account();
            if (a == null) {
                throw new Fail("-100", "请先登录");
            }
            return a;
        }
    }

    /** A route's reply sent as it is (a file), not in the JSON envelope. */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An HTML page as a route's reply. */
    public static Raw html(String page) {
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final ServerState state;
    final Data data;

    public BackendServer(int port) throws IOException {
        data = Data.load();
        state = new ServerState(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        register();
    }

    /** Every route group of the app's jobs. */
    private void register() {
        StartRoutes.register(this);
        NewsRoutes.register(this);
        ReadingRoutes.register(this);
        CommentRoutes.register(this);
        ShareRoutes.register(this);
        AccountRoutes.register(this);
        ProfileRoutes.register(this);
        EarnRoutes.register(this);
        AppRoutes.register(this);
        AdRoutes.register(this);
        WebRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public ServerState state() {
        return state;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Images.png(path.substring(5)));
                return;
            }
            Route route = routes.get(path);
            if (route == null && path.lastIndexOf('/') > 0) {
                // a route registered as "/dir/" answers every "/dir/<name>"
                route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (route == null) {
                log(path + " -> 404");
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            Req req = new Req(path, params, headers, body, contentType, state);
            try {
                Object result;
                synchronized (state) {
                    result = route.handle(req);
                }
                if (result instanceof Raw) {
                    log(path + " " + params + " -> file");
                    send(ex, 200, ((Raw) result).type, ((Raw) result).bytes);
                    return;
                }
                reply.put("code", "0");
                reply.put("msg", "");
                reply.put("data", result);
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("msg", f.getMessage());
            }
            log(path + " " + params + " -> " + reply.get("code"));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                key = URLDecoder.decode(key, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a value that is not valid percent-encoding is kept as it came
            }
            if (!key.isEmpty()) {
                into.put(key, value);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        log("listening on " + server.url());
    }
}
