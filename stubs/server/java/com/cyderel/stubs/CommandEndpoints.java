/*
 * register wires the routes to one CommandEndpoints whose maps hold what tests set: issue must
 * come before the device's status PUT for that id, which must carry a query version equal to the
 * stored one (1 after issue), each success raising it by one; the location and push-registration
 * routes answer fixed bodies.
 */
package com.cyderel.stubs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account stand-in's remote-command side: commands it issues to a device (the push payload),
 * their status PUTs (each answered with the command's next version, a stale version refused), the
 * device's location POSTs, the device settings GET (serving what {@link #setSettings} was given) and
 * the push-token registration. Requests are kept in {@link AccountServer#received}.
 */
public final class CommandEndpoints {

    private static final Pattern VERSION = Pattern.compile("(?:^|&)version=(\\d+)");

    /** Issued commands by id: commandType, scream value (or null), current version. */
    private final Map<String, Object[]> commands = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    public static CommandEndpoints register(AccountServer server) {
        CommandEndpoints c = new CommandEndpoints();
        server.route("PUT", ".*/commands/([^/]+)/status", (req, m) -> c.status(req, m.group(1)));
        server.route("POST", ".*/devices/[^/]+/locations", (req, m) -> new AccountServer.Response(201, "{}"));
        server.route("GET", "/amis/v1/bg/users/[^/]+/devices/[^/]+/settings/([^/]+)", (req, m) -> {
            String items = c.settings.get(m.group(1));
            return items == null ? new AccountServer.Response(404, "{\"code\":404}")
                    : new AccountServer.Response(200, "{\"items\":" + items + "}");
        });
        server.route("POST", ".*/PushNotifications.asmx/register", (req, m) -> new AccountServer.Response(200, ""));
        return c;
    }

    /**
     * A new command for the device at deviceHref, at version 1; returns the "command" JSON that the
     * push message carries. extraFields: more JSON members, e.g. {@code "password":"1234"}, or null.
     */
    public String issue(String deviceHref, String commandType, String extraFields) {
        String id = UUID.randomUUID().toString();
        Matcher scream = Pattern.compile("\"scream\"\\s*:\\s*\"(\\w+)\"").matcher(extraFields == null ? "" : extraFields);
        commands.put(id, new Object[]{commandType, scream.find() ? scream.group(1) : null, 1});
        return "{\"commandType\":\"" + commandType + "\",\"href\":\"" + deviceHref + "/commands/" + id
                + "\",\"id\":\"" + id + "\"" + (extraFields == null ? "" : "," + extraFields) + "}";
    }

    /** The settings items (a JSON array) served for a settings type ("general" or "app"). */
    public void setSettings(String type, String itemsJson) {
        settings.put(type, itemsJson);
    }

    private synchronized AccountServer.Response status(AccountServer.Request req, String id) {
        Object[] cmd = commands.get(id);
        if (cmd == null) return new AccountServer.Response(404, "{\"code\":404}");
        Matcher v = VERSION.matcher(req.query == null ? "" : req.query);
        if (!v.find() || Integer.parseInt(v.group(1)) != (Integer) cmd[2]) {
            return new AccountServer.Response(409, "{\"code\":409,\"message\":\"version\"}");
        }
        cmd[2] = (Integer) cmd[2] + 1;
        return new AccountServer.Response(200, "{\"id\":\"" + id + "\",\"version\":" + cmd[2] + ",\"commandType\":\""
                + cmd[0] + "\"" + (cmd[1] == null ? "" : ",\"scream\":\"" + cmd[1] + "\"") + "}");
    }
}
