/*
 * Reads the "blacklistEntries" extra of an incoming broadcast as a JSON object and builds a
 * summary string from its phoneNumber, isSmsBlocked and isCallBlocked fields.
 */
package com.cyderel.mobile.mobilesecurity.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyderel.utils.logging.ExceptionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject blacklistEntry = new JSONObject(intent.getStringExtra("blacklistEntries"));
            String blStr = "Blackist number: " + blacklistEntry.getString("phoneNumber")
                    + "; isSmsBlocked: " + blacklistEntry.getString("isSmsBlocked")
                    + "; isCallBlocked: " + blacklistEntry.getString("isCallBlocked");
        } catch (JSONException e) {
            // Malformed JSON or a missing field throws JSONException, which is logged and
            // swallowed so the receiver returns normally.
            ExceptionManager.LogErrorL(e);
        }
    }
}
