package com.cyderel.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account server's backup endpoints (stand-in): it keeps the contacts, messages, calendars and
 * events each device sends, under ids it hands out as hrefs, and returns them paged, so that a
 * restore reads back what a backup sent. It also answers the device list of the account.
 * Paths are those the app builds from the stored hrefs: users/{u}/devices/{d}/...
 */
public class BackupEndpoints {

    private static final String DEVICE = "/amis/v1/bg/users/([^/]+)/devices/([^/]+)";

    /** device id → kind ("contacts", "sms", "calendars", "events/{calendarId}") → id → item. */
    public final Map<String, Map<String, LinkedHashMap<String, JsonObject>>> store = new LinkedHashMap<>();
    /** The account's devices, as the device list returns them. */
    public final JsonArray devices = new JsonArray();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static BackupEndpoints register(AccountServer server) {
        BackupEndpoints b = new BackupEndpoints();
        server.route("POST", "/amis/v2/bg/admin/listDevices", (r, m) -> json(200, "{\"devices\":" + b.devices + "}"));
        server.route("GET", DEVICE, (r, m) -> json(200, b.meta(m.group(2))));
        server.route("POST", DEVICE + "/(contacts|sms)/bulk", (r, m) -> json(200, b.add(r, m.group(2), m.group(3), JsonParser.parseString(r.body).getAsJsonArray())));
        server.route("PUT", DEVICE + "/(contacts|sms|calendars)/bulk", (r, m) -> json(200, b.update(r, m.group(2), m.group(3), r.body)));
        server.route("DELETE", DEVICE + "/(contacts|sms)/bulk", (r, m) -> json(200, b.delete(m.group(2), m.group(3), r.body)));
        server.route("GET", DEVICE + "/(contacts|sms|calendars)", (r, m) -> json(200, b.list(r, m.group(2), m.group(3))));
        server.route("POST", DEVICE + "/calendars", (r, m) -> {
            JsonArray one = new JsonArray();
            one.add(JsonParser.parseString(r.body));
            return json(201, b.add(r, m.group(2), "calendars", one).get(0).toString());
        });
        server.route("DELETE", DEVICE + "/calendars/([^/]+)", (r, m) -> {
            b.kind(m.group(2), "calendars").remove(m.group(3));
            b.kind(m.group(2), "events/" + m.group(3)).clear();
            return json(200, "{}");
        });
        String events = DEVICE + "/calendars/([^/]+)/events";
        server.route("POST", events + "/bulk", (r, m) -> json(200, b.add(r, m.group(2), "events/" + m.group(3), JsonParser.parseString(r.body).getAsJsonArray())));
        server.route("PUT", events + "/bulk", (r, m) -> json(200, b.update(r, m.group(2), "events/" + m.group(3), r.body)));
        server.route("DELETE", events + "/bulk", (r, m) -> json(200, b.delete(m.group(2), "events/" + m.group(3), r.body)));
        server.route("GET", events, (r, m) -> json(200, b.list(r, m.group(2), "events/" + m.group(3))));
        return b;
    }

    /** Adds a device to the account's device list. */
    public void addDevice(String id, String model, String type) {
        JsonObject d = JsonParser.parseString("{\"serverInstallationId\":\"i" + id + "\",\"deviceFriendlyName\":\"null\","
                + "\"subscriptionInfo\":{\"isDeviceEnabled\":\"true\"},\"deviceInfo\":{\"deviceMAC\":\"\",\"deviceSerialNumber\":\"\","
                + "\"platformInfo\":{\"platformType\":\"ANDROID\",\"name\":\"Android\",\"version\":\"15\"}}}").getAsJsonObject();
        d.addProperty("id", id);
        d.getAsJsonObject("deviceInfo").addProperty("deviceModel", model);
        d.getAsJsonObject("deviceInfo").addProperty("deviceType", type);
        devices.add(d);
    }

    public synchronized LinkedHashMap<String, JsonObject> kind(String device, String kind) {
        return store.computeIfAbsent(device, k -> new LinkedHashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private String meta(String device) {
        JsonObject meta = new JsonObject();
        for (String kind : new String[]{"contacts", "calendars", "sms"}) {
            JsonObject count = new JsonObject();
            count.addProperty("totalItems", kind(device, kind).size());
            meta.add(kind, count);
        }
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        return reply.toString();
    }

    private synchronized JsonArray add(AccountServer.Request r, String device, String kind, JsonArray items) {
        JsonArray reply = new JsonArray();
        for (JsonElement item : items) {
            String id = String.valueOf(nextId.getAndIncrement());
            JsonObject stored = item.getAsJsonObject().deepCopy();
            stored.addProperty("version", 0);
            kind(device, kind).put(id, stored);
            reply.add(href(r, device, kind, id));
        }
        return reply;
    }

    private synchronized String update(AccountServer.Request r, String device, String kind, String body) {
        JsonArray reply = new JsonArray();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject change = e.getAsJsonObject();
            String id = change.get("id").getAsString();
            JsonObject old = kind(device, kind).get(id);
            if (old == null) {
                reply.add(JsonParser.parseString("{\"status\":404,\"code\":404,\"message\":\"no item " + id + "\"}"));
                continue;
            }
            JsonObject stored = change.getAsJsonObject("update").deepCopy();
            stored.addProperty("version", old.get("version").getAsInt() + 1);
            kind(device, kind).put(id, stored);
            reply.add(href(r, device, kind, id));
        }
        return reply.toString();
    }

    private synchronized String delete(String device, String kind, String body) {
        JsonArray reply = new JsonArray();
        for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
            reply.add(kind(device, kind).remove(id.getAsString()) != null ? "NO_CONTENT" : "NOT_FOUND");
        }
        return reply.toString();
    }

    /** The items with id, version and device href; paged when the query asks for a page. */
    private synchronized String list(AccountServer.Request r, String device, String kind) {
        List<Map.Entry<String, JsonObject>> all = new ArrayList<>(kind(device, kind).entrySet());
        int from = 0, to = all.size();
        String page = param(r.query, "page"), limit = param(r.query, "limit");
        if (page != null && limit != null) {
            from = Math.min(all.size(), Integer.parseInt(page) * Integer.parseInt(limit));
            to = Math.min(all.size(), from + Integer.parseInt(limit));
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonObject> e : all.subList(from, to)) {
            JsonObject item = e.getValue().deepCopy();
            item.addProperty("id", e.getKey());
            JsonObject dev = new JsonObject();
            dev.addProperty("href", base(r) + userPath(r) + "/devices/" + device);
            item.add("device", dev);
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply.toString();
    }

    private static JsonObject href(AccountServer.Request r, String device, String kind, String id) {
        JsonObject h = new JsonObject();
        h.addProperty("href", base(r) + userPath(r) + "/devices/" + device + "/" + kind.replace("events/", "calendars/") + (kind.startsWith("events/") ? "/events/" : "/") + id);
        return h;
    }

    private static String userPath(AccountServer.Request r) {
        return r.path.substring(0, r.path.indexOf("/devices/"));
    }

    private static String base(AccountServer.Request r) {
        return "http://" + r.headers.get("Host").get(0);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static AccountServer.Response json(int code, Object body) {
        return new AccountServer.Response(code, body.toString());
    }
}
