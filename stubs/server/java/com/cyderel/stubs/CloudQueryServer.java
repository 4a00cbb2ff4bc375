/*
 * The constructor routes and starts the server, so knownBad is filled afterwards; each result has
 * a fixed ttl of 3600, keyed by the hash as sent.
 */
package com.cyderel.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * Stand-in for the cloud APK hash-query service, on this machine. POST /v1/query with an API key
 * header: each SHA-256 of the query is answered as infected (category 2, with its detection name)
 * when it is on {@link #knownBad}, and as unknown (category 0) otherwise.
 */
public class CloudQueryServer extends AccountServer {
    /** SHA-256 (lower-case hex) to detection name. */
    public final Map<String, String> knownBad = new ConcurrentHashMap<>();

    public CloudQueryServer() throws IOException {
        route("POST", "/v1/query", this::query);
        start();
    }

    private Response query(Request request, Matcher path) {
        List<String> key = request.headers.get("X-Api-Key");
        if (key == null || key.get(0).isEmpty()) return new Response(401, "{}");
        JsonObject query = JsonParser.parseString(request.body).getAsJsonObject();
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
        JsonObject answer = new JsonObject();
        answer.add("sha256", results);
        return new Response(200, answer.toString());
    }
}
