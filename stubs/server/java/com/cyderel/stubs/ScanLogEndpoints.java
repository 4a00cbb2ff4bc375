/*
 * Every scan-log POST is answered 201 with an empty body.
 */
package com.cyderel.stubs;

import java.util.List;

/**
 * Stand-in for the account server's antivirus scan-log upload (test side): it accepts the bulk
 * POST of infected items and keeps each body, which {@link AccountServer#received} also holds.
 */
public class ScanLogEndpoints {

    public static final String BULK = "/amis/v1/bg/users/([^/]+)/devices/([^/]+)/logs/scans/bulk";

    public static void register(AccountServer server) {
        server.route("POST", BULK, (request, path) -> new AccountServer.Response(201, ""));
    }

    /** The scan-log uploads received so far. */
    public static List<AccountServer.Request> uploads(AccountServer server) {
        return server.received("POST", BULK);
    }
}
