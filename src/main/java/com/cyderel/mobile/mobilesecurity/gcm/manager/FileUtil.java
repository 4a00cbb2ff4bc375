/*
 * Stores and reads the push token through GCMRegistrar's registration id, turning the stored empty
 * default into null.
 */
package com.cyderel.mobile.mobilesecurity.gcm.manager;

import android.content.Context;

/**
 * Keeps the push token fetched by RegistrationIntentService in the place the login reads it
 * (GCMRegistrar's registration id).
 */
public class FileUtil {

    /** The saved token, or null when none was saved. */
    public static String getToken(Context context) {
        String token = GCMRegistrar.getRegistrationId(context);
        return token.isEmpty() ? null : token;
    }

    public static void saveToken(Context context, String token) {
        // Saving a token also marks it as not yet known to the server, because setRegistrationId
        // clears that flag.
        GCMRegistrar.setRegistrationId(context, token);
    }
}
