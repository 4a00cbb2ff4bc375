package com.cyderel.mobile.mobilesecurity.gcm.manager;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyderel.logging.AppLogger;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandle Intent call ..");
        PreferenceManager.getDefaultSharedPreferences(this);

        try {

            InstanceID iid = InstanceID.getInstance(this);
            // The sender ID is looked up by resource name at runtime, so a missing
            // gcm_defaultSenderId string throws and ends in the catch below.
            String senderId = getString(getResources().getIdentifier("gcm_defaultSenderId", "string", getPackageName()));
            String token = iid.getToken(senderId,
                    "GCM", null);
            AppLogger.log(TAG,senderId,3);
            AppLogger.log(TAG, "GCM Registration Token received", 3);
            // Evaluated before saveToken, so it reports whether a token from an earlier install
            // existed; saveToken runs either way.
            AppLogger.log(TAG,"Token already saved from previous app version : " + (FileUtil.getToken(RegistrationIntentService.this) != null),3);
            FileUtil.saveToken(RegistrationIntentService.this,token);

        } catch (Exception e) {
            AppLogger.log(TAG, "Failed to complete token refresh : " + e,3);
        }

        // Notify listeners that the registration attempt has finished.
        broadcastRegistrationMessage();
    }

    private void broadcastRegistrationMessage() {
        AppLogger.log(TAG, "Broadcasting message from RegistrationIntentService", 3);
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", "Do register device and login with new id - message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
