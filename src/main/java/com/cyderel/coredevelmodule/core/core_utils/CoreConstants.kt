/*
 * Compile-time constants for identity values, storage keys and names, defaults and client names.
 * Being const, each value is inlined where it is used, so changing one means recompiling the code
 * that reads it.
 */
package com.cyderel.coredevelmodule.core.core_utils

class CoreConstants {
    companion object {
        const val AFFILIATE_VAL = "cyderel"
        const val CID_VAL = "32"
        const val PLATFORM_TYPE = "ANDROID"
        const val DEVICE_TYPE_MOBILE = "MOBILE"
        const val DEVICE_TYPE_TABLET = "TABLET"

        const val DEVICE_ID_PROPERTY = "DEVICE_ID_PROPERTY"

        const val INSTALLATION_ID_PROPERTY = "INSTALLATION_ID_PROPERTY"

        const val PASSWORD_PROPERTY = "PASSWORD_PROPERTY"

        const val REGISTRATION_ID_KEY = "REGISTRATION_ID_KEY"
        const val INSTALLATION_ID_KEY = "INSTALLATION_ID_KEY"
        const val DEVICE_SETTINGS_KEY = "DEVICE_SETTINGS_KEY"

        const val USER_ID_PROPERTY = "USER_ID_PROPERTY"
        const val USER_PROPERTY = "USER_PROPERTY"
        const val USER_SETTINGS_KEY = "USER_SETTINGS_KEY"

        const val DEVICE_SETTINGS_SHARED_PREF = "DEVICE_SETTINGS_SHARED_PREF"
        const val USER_SETTINGS_SHARED_PREF = "USER_SETTINGS_SHARED_PREF"
        const val STRING_DEFAULT_VALUE = "DEFAULT"
        /**
         * INT_DEFAULT_VALUE and LONG_DEFAULT_VALUE are both -1. If they serve as fallbacks, a real
         * stored -1 cannot be told apart from the default.
         */
        const val INT_DEFAULT_VALUE = -1
        const val LONG_DEFAULT_VALUE = -1L

        /**
         * These are one OkHttp name and one Retrofit name each for the login client and the API
         * client, kept distinct so each can be looked up by name.
         */
        const val LOGIN_OK_HTTP = "LOGIN_OK_HTTP"

        const val API_OK_HTTP = "API_OK_HTTP"
        const val API_RETROFIT = "API_RETROFIT"
        const val LOGIN_RETROFIT = "LOGIN_RETROFIT"

    }
}
