/*
 * All four routes share the ConcurrentHashMap that register returns, so a test can seed or inspect
 * it; POST and PUT answer with the whole list as {items}, and a PUT batch stops at its first
 * unknown id, keeping the earlier changes.
 */
package com.cyderel.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account server's device blacklist (test side): GET the list, bulk POST new
 * entries, bulk PUT updates ({id, version, update}), DELETE one entry. Entries are kept in the
 * returned map, by server id, with the "id" and "version" the server assigns.
 */
public class BlacklistEndpoints {

    private static final String BASE = "/amis/v1/bg/users/[^/]+/devices/[^/]+/blacklist";

    public static Map<String, JsonObject> register(AccountServer server) {
        Map<String, JsonObject> entries = new ConcurrentHashMap<>();
        server.route("GET", BASE + "/?", (req, m) -> new AccountServer.Response(200, items(entries).toString()));
        server.route("POST", BASE + "/bulk", (req, m) -> {
            for (JsonElement e : JsonParser.parseString(req.body).getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                entry.addProperty("id", UUID.randomUUID().toString());
                entry.addProperty("version", 1);
                entries.put(entry.get("id").getAsString(), entry);
            }
            return new AccountServer.Response(201, items(entries).toString());
        });
        server.route("PUT", BASE + "/bulk", (req, m) -> {
            for (JsonElement e : JsonParser.parseString(req.body).getAsJsonArray()) {
                JsonObject change = e.getAsJsonObject();
                JsonObject entry = entries.get(change.get("id").getAsString());
                if (entry == null)
                    return new AccountServer.Response(404, "{\"code\":404,\"message\":\"no such entry\"}");
                for (Map.Entry<String, JsonElement> field : change.getAsJsonObject("update").entrySet())
                    entry.add(field.getKey(), field.getValue());
                entry.addProperty("version", entry.get("version").getAsInt() + 1);
            }
            return new AccountServer.Response(200, items(entries).toString());
        });
        server.route("DELETE", BASE + "/([^/]+)", (req, m) -> entries.remove(m.group(1)) == null
                ? new AccountServer.Response(404, "{\"code\":404,\"message\":\"no such entry\"}")
                : new AccountServer.Response(200, "{}"));
        return entries;
    }

    private static JsonObject items(Map<String, JsonObject> entries) {
        JsonArray array = new JsonArray();
        entries.values().forEach(array::add);
        JsonObject list = new JsonObject();
        list.add("items", array);
        return list;
    }
}
