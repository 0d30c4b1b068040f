// Stand-in for the app's backend: a small local HTTP server that speaks the app's /v17 JSON
// protocol, for development and tests. It is not the real server and holds no real data.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: one HTTP context that hands every request to a router, which picks the handler by
 * method and path pattern. Handlers run one at a time under the store's lock, so they may read and
 * change the state freely.
 */
public final class StubServer {

    /** Serializes nulls, so "profilePic": null is sent as the app expects. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final boolean VERBOSE = Boolean.getBoolean("stub.server.verbose");
    /** A reply holding only this key (base64) is sent as those bytes, e.g. a downloaded file. */
    static final String RAW = "raw_base64";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        Api.register(this, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one) with the default data file. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stub.server.data", "stubs/server/data.json")));
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, Store.load(dataFile));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The bodies posted to a sync route ("attendance" or "track"), as JSON text, oldest first. */
    public List<String> posted(String kind) {
        synchronized (store) {
            return store.posted.getOrDefault(kind, List.of()).stream().map(GSON::toJson).toList();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** How many requests reached this path (without its query) so far. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server listening on http://127.0.0.1:" + server.port() + "/v17");
        Thread.currentThread().join();
    }

    // ---- routing ----

    /** An endpoint: gets the request, returns the reply object or throws ApiError. */
    interface Handler {
        JsonObject handle(Request request);
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    /** Adds an endpoint; {name} in the template matches one path segment, URL-decoded. */
    void route(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /** What a handler sees: method, path parameters, headers and the JSON body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final JsonObject body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String path, JsonObject body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = path;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The URL query parameter, decoded, or null. */
        String query(String name) {
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    if (key.equals(name)) {
                        return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }

        /** This server's own base URL, as the client reached it ("http://host:port"). */
        String base() {
            return "http://" + header("Host");
        }

        String param(String name) {
            return params.get(name);
        }

        /** The body field as trimmed text, or null when missing or JSON null. */
        String field(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        String required(String name) {
            String value = field(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, 400, "Missing field: " + name);
            }
            return value;
        }

        /** The session token from "Authorization: Bearer ...", or null. */
        String bearerToken() {
            String auth = header("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            String token = auth.substring(7).trim();
            return token.isEmpty() ? null : token;
        }
    }

    /** A failure reply: {"error":true,"message":...,"error_code":...} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        /** An application-level failure, sent with HTTP 200 as the real server does. */
        ApiError(int code, String message) {
            this(200, code, message);
        }
    }

    // ---- helpers for handlers ----

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        return reply;
    }

    static JsonObject ok(String message) {
        JsonObject reply = ok();
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private static JsonObject errorBody(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", true);
        reply.addProperty("message", message);
        reply.addProperty("error_code", code);
        return reply;
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        String rawPath = exchange.getRequestURI().getRawPath();
        try {
            reply = dispatch(exchange, rawPath);
        } catch (ApiError e) {
            status = e.status;
            reply = errorBody(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = errorBody(500, "Internal error: " + e);
            e.printStackTrace();
        }
        if (VERBOSE) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        boolean raw = reply.has(RAW);
        byte[] bytes = raw ? java.util.Base64.getDecoder().decode(reply.get(RAW).getAsString()) : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject dispatch(HttpExchange exchange, String rawPath) throws IOException {
        String path = rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
        String method = exchange.getRequestMethod().toUpperCase();
        hits.merge(path, 1, Integer::sum);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            Request request = new Request(exchange, path, readBody(exchange));
            for (int i = 0; i < route.names.size(); i++) {
                request.params.put(route.names.get(i), decodeSegment(m.group(i + 1)));
            }
            synchronized (store) {
                return route.handler.handle(request);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, 405, "Method not allowed: " + method + " " + path);
        }
        throw new ApiError(404, 404, "Not found: " + method + " " + path);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiError(400, 400, "Request body must be a JSON object");
    }

    /** Decodes a path segment: %XX escapes only; a '+' stays a plus sign. */
    private static String decodeSegment(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, 400, "Bad escape in path: " + segment);
        }
    }
}
