/*
 * Keeps the push registration id and an on-server flag in one app-private preferences file.
 * Setters use apply(), so a write is visible to readers at once and reaches disk later.
 */
package com.cyderel.mobile.mobilesecurity.gcm.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push registration id where the login and registration requests read it
 * (RetrofitUtils.getDevice: preferences "com.google.android.gcm", key "regId"), and whether the
 * push server has it.
 */
public final class GCMRegistrar {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** Google Play services does the device check; nothing to check here. */
    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        // Returns the empty default when no id was saved, which FileUtil.getToken turns into null.
        return prefs(context).getString("regId", "");
    }

    /** A new id is not yet known to the push server. */
    public static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).apply();
    }

    /** Registration is retried on the next start; no backoff is kept. */
    public static void resetBackoff(Context context) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        // False until setRegisteredOnServer(true) is called after the last setRegistrationId,
        // since a new id always resets it.
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    /** Nothing is held between calls. */
    public static void onDestroy(Context context) {
    }
}
