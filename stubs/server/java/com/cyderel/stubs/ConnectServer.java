/*
 * start sets connect.baseUrl; call it before the app reads that property.
 */
package com.cyderel.stubs;

import java.io.IOException;

/**
 * Stand-in for the Connect cloud on this machine (remote commands, push registration, delayed
 * requests): every call, POST /&lt;service&gt;/&lt;method&gt; with a JSON body, is answered 200 with an
 * empty object and kept, in order, in AccountServer.received, so that a test reads back the
 * commands' statuses and results. The app finds it through the system property connect.baseUrl.
 */
public class ConnectServer {
    public static AccountServer start() throws IOException {
        AccountServer server = new AccountServer()
                .route("POST", "/[a-z_]+/[a-z_]+", (request, path) -> new AccountServer.Response(200, "{}")).start();
        System.setProperty("connect.baseUrl", server.url());
        return server;
    }
}
