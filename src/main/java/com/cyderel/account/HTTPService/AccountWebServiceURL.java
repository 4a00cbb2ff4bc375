/*
 * Holds the web-service endpoint addresses as public static, reassignable strings shared by the
 * account code. REQUEST, REQUESTV2, USERS and REGISTER_LOGIN_FAIL_LOGS are concatenated from
 * URL_BASE once, when the class is initialised, so assigning a new URL_BASE later leaves them
 * pointing at the old base.
 */
package com.cyderel.account.HTTPService;

public class AccountWebServiceURL {

    // Backend
    public static String ACTIVATE_LICENSE_KEY_URL_3 = "https://newshop.vendor.example/webservice/mobilev3.asmx/ActivateLicenseKey";

    public static String URL_BASE = "https://mis.vendor.example:8080";
    /**
     * Ends with a query separator: WebLinkConverterAccount appends "url=" and a fully URL-encoded
     * link directly after it.
     */
    public static String BACKEND_URL_BASE = "https://www.vendor.example/bg/tracking.aspx?";
    public static String REQUEST = URL_BASE + "/amis/v1/bg/admin/";
    public static String REQUESTV2 = URL_BASE + "/amis/v2/bg/admin/";
    public static String USERS = URL_BASE + "/amis/v1/bg/users/";
    public static String REGISTER_LOGIN_FAIL_LOGS = URL_BASE + "/amis/v2/bg/logs/";

    public static String CREATE_ACCOUNT_AND_LOGIN = "https://newshop.vendor.example/webservice/mobilev3.asmx/CreateAccountAndLogin4";

    public static String LIST_ASSOCIATED_DEVICES = "https://newshop.vendor.example/webservice/mobilev3.asmx/ListAssociatedDevices";
    public static String SWAP_ASSOCIATED_DEVICES = "https://newshop.vendor.example/webservice/mobilev3.asmx/SwapDevices";
    /**
     * Ends with a query separator, so text appended to it starts the query string.
     */
    public static String myAccountUrl = "https://www.vendor.example/autologin.ashx?";
    public static String supportUrl = "";
    public static String mainWebsiteUrl = "";
    public static String passwordResetUrl = "";
    public static String shopRenewUpgradeUrl = "";
}
