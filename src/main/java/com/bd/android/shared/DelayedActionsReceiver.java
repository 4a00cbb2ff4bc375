/*
 * Retries an app-lock PIN update delivered by a delayed-action broadcast. The intent's payload
 * extra is a JSON string naming service, method, app_id and an inner payload object. A background
 * thread looks up the account for app_id and fires the request through FileUtil. A 200 response
 * confirms the update to AppLockState; any other status schedules another attempt through FileUtil
 * with the same action.
 */
package com.bd.android.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.connect.login.AccountLookup;

import org.json.JSONException;
import org.json.JSONObject;

public class DelayedActionsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null)
      return;

    String action = intent.getAction();
    if (action == null)
      return;

    switch (action) {
      case "com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE": {
        if (!intent.hasExtra("payload"))
          return;

        // onReceive returns at once, and the request runs on a newly started thread.
        runPayloadAsync(context, intent);

        break;
      }
    }
  }

  private static void runPayloadAsync(final Context context, final Intent intent) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (intent == null)
          return;

        final String json = intent.getStringExtra("payload");
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(json);

          // optString with a null fallback returns null only when the key is absent, so a missing
          // required field ends the thread silently.
          final String service = jsonObject.optString("service", null);
          if (service == null)
            return;

          final String method = jsonObject.optString("method", null);
          if (method == null)
            return;

          final String appId = jsonObject.optString("app_id", null);
          if (appId == null)
            return;

          final JSONObject payload = jsonObject.optJSONObject("payload");
          if (payload == null)
            return;

          final JSONObject account = AccountLookup.findAccount(appId);
          if (account == null)
            return;

          // everything went good, try firing the request
          if (FileUtil.retryRequest(service, method, payload, account) == 200) {
            AppLockState.onPinUpdated(true); // let the app lock pin know that the pin update has been confirmed

            return;
          }
          // failed firing the request, reschedule it for another try
          if (context != null) {
            FileUtil.retryRequest(context, "com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE", service, method, appId, payload);
          }
        } catch (JSONException err) { // malformed payload
        }
      }
    }).start();
  }
}
