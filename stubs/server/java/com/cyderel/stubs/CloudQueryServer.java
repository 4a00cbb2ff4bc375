package com.cyderel.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud APK hash-query service, on this machine. POST /v1/query with an API key
 * header: each SHA-256 of the query is answered as infected (category 2, with its detection name)
 * when it is on {@link #knownBad}, and as unknown (category 0) otherwise.
 */
public class CloudQueryServer {
    /** SHA-256 (lower-case hex) to detection name. */
    public final Map<String, String> knownBad = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CloudQueryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/query", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
        JsonObject answer = new JsonObject();
        int code = 401;
        if ("POST".equals(exchange.getRequestMethod()) && key != null && !key.isEmpty()) {
            JsonObject query = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject results = new JsonObject();
            for (String sha : query.getAsJsonObject("sha256").keySet()) {
                String detection = knownBad.get(sha.toLowerCase());
                JsonObject r = new JsonObject();
                r.addProperty("known", detection != null);
                r.addProperty("det_name", detection == null ? "" : detection);
                r.addProperty("ttl", 3600);
                r.addProperty("cat", detection == null ? 0 : 2);
                results.add(sha, r);
            }
            answer.add("sha256", results);
            code = 200;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
