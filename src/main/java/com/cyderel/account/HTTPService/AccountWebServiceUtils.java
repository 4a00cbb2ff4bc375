/*
 * Holds shared, reassignable static request parameters and settings flags read by the account
 * web-service code.
 */
package com.cyderel.account.HTTPService;

import com.cyderel.utils.GlobalDefines;

public class AccountWebServiceUtils {

    public static String PID = "32";
    public static String PLATFORM_TYPE = "ANDROID";
    /**
     * Copied from GlobalDefines.AFFILIATE_VAL once at class initialisation, so a later change to
     * that field is not seen here.
     */
    public static String AFFILIATE = GlobalDefines.AFFILIATE_VAL;
    public static String DEVICE_TYPE = "MOBILE";
    public static int EULA_STRING_ID = 0;

    // Settings
    public static boolean isISP = false;
    public static boolean isMBK = false;
    public static int forgot_password_url_id = 0;
    public static int signup_shop_url_id = 0;

    public static String packageName = "com.cyderel.mobile.mobilesecurity";
}
