/*
 * The static status applies to every server registered here.
 */
package com.cyderel.stubs;

/**
 * Stand-in endpoints of the account server for the settings upload (PUT on a settings href) and
 * the event-log upload (POST on a device's events/bulk). Every request is kept in
 * {@link AccountServer#received}; {@link #status} is the code they answer with.
 */
public class SettingsEndpoints {

    public static int status = 200;

    public static AccountServer register(AccountServer server) {
        server.route("PUT", ".*/settings/(general|app)",
                (request, path) -> new AccountServer.Response(status, "{}"));
        server.route("POST", ".*/devices/[^/]+/events/bulk",
                (request, path) -> new AccountServer.Response(status, "{}"));
        return server;
    }
}
