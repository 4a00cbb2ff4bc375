/*
 * register adds fixed-answer routes, each refusal a 422 with its code in the body; shared builds
 * one server the first time, with these and two other endpoint sets, and returns that server
 * afterwards.
 */
package com.cyderel.stubs;

/**
 * Stand-in for the account server's login endpoints (test side). As licence server it refuses
 * every login and registration with the server's error body {code, message}: a login and a
 * device registration get code 1 (bad login), an account creation code 8 (the account cannot be
 * created). The app's CallbackWrapper reads "code". It also takes the location fixes the GPS
 * tracker posts under the device.
 */
public class LoginEndpoints {

    public static final String LOGIN = "/amis/v2/bg/admin/login";
    public static final String REGISTER = "/amis/v2/bg/admin/registerDeviceAndLogin";
    public static final String CREATE = "/amis/v2/bg/admin/createAccountAndRegisterDeviceAndLogin";
    public static final String LOCATIONS = ".*/devices/[^/]+/locations";

    private static AccountServer shared;

    /**
     * One stand-in for the whole test run with these endpoints: the app's Retrofit client reads
     * its base URL once, so every test talks to this server. The caller points the app at url().
     */
    public static synchronized AccountServer shared() throws java.io.IOException {
        if (shared == null) {
            shared = new AccountServer();
            register(shared);
            AccountEndpoints.register(shared);
            VodacomEndpoints.register(shared);
            shared.start();
        }
        return shared;
    }

    public static void register(AccountServer server) {
        server.route("POST", LOGIN, (request, path) -> refuse(1, "Bad login"));
        server.route("POST", REGISTER, (request, path) -> refuse(1, "Bad login"));
        server.route("POST", CREATE, (request, path) -> refuse(8, "The account cannot be created"));
        server.route("POST", LOCATIONS, (request, path) -> new AccountServer.Response(201, ""));
    }

    private static AccountServer.Response refuse(int code, String message) {
        return new AccountServer.Response(422, "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":null}");
    }
}
