// Stands in for the app's back-end server (every API path the app calls, and the geo-IP lookup)
// and for its MQTT broker for live tracking: a small HTTP server doing the work in memory.
package com.mivalio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The stub back-end: an HTTP server on 127.0.0.1 that routes each path to a {@link Handler}
 * registered by a {@link Module}, plus an in-process Moquette MQTT broker on a free loopback port.
 * Every answer is HTTP 200 with the envelope {@code {"status", "message", "data"}} (see {@link Reply});
 * an unknown path gets HTTP 404.
 * <p>
 * The app's base URL is {@code http://127.0.0.1:<port>/}, so the app's paths "/x" and "x" both
 * arrive as "/x".
 */
public final class StubServer {

    /** Writes the answers (nulls included). */
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The shared state. */
    public final Store store = new Store();

    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private Server broker;
    private int brokerPort;

    /** Creates the server with every module's routes. Add a new area's module to this list. */
    public StubServer() {
        for (Module m : List.of(
                new AccountApi(),
                new AdminApi(),
                new PaymentApi(),
                new PlacesApi(),
                new MenuApi(),
                new OrderApi(),
                new TaxiApi(),
                new BookingApi())) {
            m.register(this);
        }
    }

    /**
     * Serves {@code path} with {@code handler}. A path without a leading slash (a relative
     * {@code ApiInventory} constant) is served at "/" + path.
     */
    public void route(String path, Handler handler) {
        routes.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** Starts the HTTP server on 127.0.0.1:{@code port} (0 = a free port) and the MQTT broker on a free port. */
    public StubServer start(int port) throws IOException {
        return start(port, 0);
    }

    /** Starts the HTTP server and the MQTT broker on 127.0.0.1 at the given ports (0 = a free port). */
    public StubServer start(int port, int brokerPort) throws IOException {
        Properties props = new Properties();
        this.brokerPort = brokerPort == 0 ? freePort() : brokerPort;
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(this.brokerPort));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    /** The HTTP port. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The MQTT broker's port (on 127.0.0.1). */
    public int brokerPort() {
        return brokerPort;
    }

    /** Publishes a JSON text to an MQTT topic, as the agent's side does for live tracking. */
    public void publish(String topic, String json) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "stub-server");
    }

    /** Stops the HTTP server and the broker. */
    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (type != null && type.contains("json") && body.length > 0) {
            JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                    .forEach(e -> params.put(e.getKey(), e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString()));
        } else if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Handler handler = routes.get(path);
        Reply reply;
        int httpCode = 200;
        if (handler == null) {
            httpCode = 404;
            reply = Reply.fail(404, "No such path: " + path);
        } else {
            Request request = new Request(ex.getRequestMethod(), path, params,
                    ex.getRemoteAddress().getAddress(), type, body, store);
            synchronized (store) {
                try {
                    reply = handler.handle(request);
                } catch (Reply.Failure f) {
                    reply = f.reply;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Reply.fail(500, "Server error: " + e);
                }
            }
        }
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", reply.status);
        out.addProperty("message", reply.message);
        out.add("data", GSON.toJsonTree(reply.data));
        reply.extra.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Adds the pairs of a form-urlencoded text (a body or a query string) to {@code into}. */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts the stub server on 127.0.0.1 until the process ends. Arguments: the HTTP port (default
     * 8089) and the MQTT broker's port (default 1883).
     */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? Integer.parseInt(args[1]) : 1883);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[stub-server] API http://127.0.0.1:" + server.port() + "/  MQTT tcp://127.0.0.1:"
                + server.brokerPort());
    }
}
