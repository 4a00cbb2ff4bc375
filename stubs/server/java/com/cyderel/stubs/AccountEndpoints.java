package com.cyderel.stubs;

/**
 * Stand-in for the account server's licence-key and device endpoints (test side). As licence
 * server it refuses every key activation with the server's error body (code 9, the key is not
 * valid), and it knows no account, so listing or removing an account's devices is refused as a
 * bad login (code 1).
 */
public class AccountEndpoints {

    public static final String ACTIVATE = "/amis/v1/bg/admin/activateLicenseKey";
    public static final String LIST_DEVICES = "/amis/v2/bg/admin/listDevices";
    public static final String REMOVE_DEVICE = "/amis/v1/bg/admin/removeDevice";

    public static void register(AccountServer server) {
        server.route("POST", ACTIVATE, (request, path) -> refuse(9, "The license key is not valid"));
        server.route("POST", LIST_DEVICES, (request, path) -> refuse(1, "Bad login"));
        server.route("POST", REMOVE_DEVICE, (request, path) -> refuse(1, "Bad login"));
    }

    private static AccountServer.Response refuse(int code, String message) {
        return new AccountServer.Response(422, "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":null}");
    }
}
