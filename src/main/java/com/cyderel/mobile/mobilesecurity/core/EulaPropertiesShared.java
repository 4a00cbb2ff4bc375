/*
 * Records the user's EULA acceptance in the app-private preferences file EULA_PREFERENCES, as the
 * boolean true under EULA_ACCEPTED_KEY, through a lazily created singleton that holds no state of
 * its own.
 */
package com.cyderel.mobile.mobilesecurity.core;

import android.content.Context;

/**
 * Keeps the user's acceptance of the EULA. Readers check EULA_PREFERENCES / EULA_ACCEPTED_KEY.
 */
public class EulaPropertiesShared {

    public static final String EULA_PREFERENCES = "eula";
    public static final String EULA_ACCEPTED_KEY = "eula_accepted";

    private static EulaPropertiesShared instance;

    public static synchronized EulaPropertiesShared getInstance() {
        if (instance == null) {
            instance = new EulaPropertiesShared();
        }
        return instance;
    }

    public void writeEulaResultInShared(Context context) {
        // Only ever writes true, so acceptance cannot be withdrawn through this class; apply()
        // saves to disk in the background.
        context.getSharedPreferences(EULA_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(EULA_ACCEPTED_KEY, true)
                .apply();
    }
}
