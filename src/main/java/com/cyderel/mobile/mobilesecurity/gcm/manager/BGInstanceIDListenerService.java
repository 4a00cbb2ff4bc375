package com.cyderel.mobile.mobilesecurity.gcm.manager;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Only hands token refreshes to RegistrationIntentService, which fetches and stores the new token.
 */
public class BGInstanceIDListenerService extends InstanceIDListenerService {

    private static String TAG = "BGInstanceIDListenerService";

    /**
     * Called when the InstanceID token is refreshed; starts the registration
     * service so that a new token is fetched and stored.
     */
    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent(this, RegistrationIntentService.class);

        startService(intent);
    }
}
