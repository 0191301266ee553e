// Stand-in for the app's own server (which can't be had): a small server on this machine that
// answers the endpoints the app's jobs call, in the JSON forms that the app's parsing code reads,
// keeping what they send in memory. The app reaches it through the JVM's settings, not through its
// URLs: jdk.net.hosts.file maps the hosts the code names to 127.0.0.1, and javax.net.ssl.trustStore
// trusts its certificate (scripts/server-files.sh writes both; pom.xml sets them for the tests).
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {

    /** The status that the app's NetResponse readers take as success. */
    public static final int STATUS_SUCCESS = 1000;

    /** One call as the server sees it: where it went and every parameter it carried. */
    public static final class Call {
        public final String method, host, path, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The body's bytes as they came (a file that is put) and the request's headers. */
        byte[] bytes = new byte[0];
        Headers headers = new Headers();

        Call(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        /** The body read as JSON, for the calls that send one. */
        public JsonObject json() {
            return body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        }
    }

    /** An endpoint: returns the whole JSON answer; JsonNull answers 200 with no body. */
    public interface Endpoint {
        JsonElement answer(Call call);
    }

    /** Thrown by a check that refuses the call (Store.signedIn): its answer is the one the call gets. */
    public static final class Refusal extends RuntimeException {
        final JsonObject answer;

        public Refusal(JsonObject answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    private static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private AppServer() {
    }

    /**
     * Routes a path ("/app/api/x") on every host, or "host/path" on that host alone; a path that ends
     * in "/*" takes every path below it that has no route of its own (an id in the path).
     */
    public static void route(String path, Endpoint endpoint) {
        ROUTES.put(path, endpoint);
    }

    /** The answer that the route of a path on every host gives to the call, as if it had gone there. */
    static JsonElement forward(String path, Call call) {
        Endpoint endpoint = ROUTES.get(path);
        try {
            return endpoint == null ? fail(404, "没有这个接口") : endpoint.answer(call);
        } catch (Refusal refusal) {
            return refusal.answer;
        }
    }

    /** The answer of a call that worked: status 1000 with its data, and no desc: the app words a success itself. */
    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", STATUS_SUCCESS);
        answer.addProperty("desc", "");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** The answer of a call that the server refuses, with the app's status code and text. */
    public static JsonObject fail(int status, String desc) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("desc", desc);
        return answer;
    }

    /** Starts the server on 127.0.0.1 (or appserver.address), ports 80 and 443, once per JVM; the routes are all registered. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        Endpoints.registerAll();
        String address = System.getProperty("appserver.address", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("appserver.http.port", 80)), 0);
        https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("appserver.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", AppServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("appserver.keystore", "target/server/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        Call call = new Call(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(), new String(bytes, StandardCharsets.UTF_8));
        call.bytes = bytes;
        call.headers = exchange.getRequestHeaders();
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(call.body, call.params);
        }
        Endpoint endpoint = ROUTES.get(host + call.path);
        if (endpoint == null) {
            endpoint = ROUTES.get(call.path);
        }
        for (String path = call.path; endpoint == null && path.lastIndexOf('/') > 0; ) {
            path = path.substring(0, path.lastIndexOf('/'));
            endpoint = ROUTES.getOrDefault(host + path + "/*", ROUTES.get(path + "/*"));
        }
        int code = 200;
        JsonElement answer;
        if (endpoint == null) {
            System.err.println("appserver: no endpoint for " + call.method + " " + host + call.path);
            code = 404;
            answer = fail(404, "没有这个接口");
        } else {
            try {
                answer = endpoint.answer(call);
            } catch (Refusal refusal) {
                answer = refusal.answer;
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                answer = fail(500, String.valueOf(e.getMessage()));
            }
        }
        if (answer.isJsonNull()) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        // A string answer is an XML reply, sent as it is.
        boolean xml = answer.isJsonPrimitive();
        byte[] out = (xml ? answer.getAsString() : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (xml ? "text/xml" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** `mvn -q exec:java@server` (README): runs the server until it is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("appserver: listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
