package com.cyderel.stubs;

/**
 * Stand-in for the account server's carrier (Vodacom) endpoints (test side). As licence server
 * it refuses every CheckLicense with code 57 (no valid subscription) and the carrier's two
 * packages, monthly and yearly, to choose from; as carrier billing it answers every
 * PurchasePackage unpaid (code 59, insufficient funds). It takes the account changes the app
 * asks for: SendConfirmation (the SMS is sent), ChangeUsername and InvalidateSubscription.
 * {@link #refuseLicense} makes CheckLicense answer another refusal code.
 */
public class VodacomEndpoints {

    public static final String PATH = "/amis/v2/bg/affiliate/vodacom/";
    public static final String PACKAGES = "\"packages\":[{\"packageId\":\"P1\",\"standardPrice\":\"29.99\",\"duration\":\"month(s)\"},"
            + "{\"packageId\":\"P12\",\"standardPrice\":\"299.99\",\"duration\":\"year(s)\"}]";

    public static void register(AccountServer server) {
        refuseLicense(server, 57, PACKAGES);
        server.route("POST", PATH + "PurchasePackage", (request, path) -> refuse(59, "Insufficient funds", ""));
        for (String accepted : new String[]{"SendConfirmation", "ChangeUsername", "InvalidateSubscription"}) {
            server.route("POST", PATH + accepted, (request, path) -> new AccountServer.Response(200, "{}"));
        }
    }

    /** CheckLicense answers 422 with this code; extra is more members of the error body. */
    public static void refuseLicense(AccountServer server, int code, String extra) {
        server.route("POST", PATH + "CheckLicense", (request, path) -> refuse(code, "No licence", extra));
    }

    private static AccountServer.Response refuse(int code, String message, String extra) {
        return new AccountServer.Response(422, "{\"code\":" + code + ",\"message\":\"" + message + "\""
                + (extra.isEmpty() ? "" : "," + extra) + "}");
    }
}
