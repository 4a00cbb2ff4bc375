/*
 * Reacts to pushed account events for a logged-in user by parsing the relayed push intent into a
 * ConnectEvent and branching on its name. An account change stores the new email when one is
 * given. Account deletion or device removal wipes login, push and subscription state, then tells
 * in-process listeners through a local broadcast.
 */
package com.bd.android.connect.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bd.android.connect.ConnectError;
import com.bd.android.connect.ConnectLog;
import com.bd.android.connect.events.ConnectEvent;
import com.bd.android.connect.events.ConnectEventParser;
import com.bd.android.connect.push.PushManager;
import com.bd.android.connect.subscriptions.SubscriptionManager;

public class ConnectAccountReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    // Events are dropped entirely while logged out, so after LoginState.clear() nothing here runs
    // until a new login.
    if (context == null || intent == null || !LoginState.isLoggedIn())
      return;

    String action = intent.getAction();
    if (action == null)
      return;

    if (action.equals("com.lantavia.gcm.intent.RECEIVE")) {
      ConnectEvent event = ConnectEventParser.parse(intent.getExtras());
      if (event == null)
        return;

      String eventName = event.getName();
      ConnectLog.log("ConnectAccountReceiver", "onReceive() event " + event.toString());
      switch (eventName) {
        case "account_changed": // update email
          // optString yields an empty string when new_email is absent, and the isEmpty check then
          // keeps the stored email.
          String newEmail = event.getPayload().optString("new_email");
          if (!TextUtils.isEmpty(newEmail)) {
            AccountPrefs.getInstance().setEmail(newEmail);
          }
          break;
        case "account_deleted":
        case "device_removed": // device removed
          // clear user
          LoginState.clear();
          PushManager.getInstance().clear();
          // A ConnectError from the subscription reset is swallowed so that the DEVICE_REMOVED
          // broadcast still goes out.
          try {
            SubscriptionManager.getInstance().reset();
          } catch (ConnectError e) {
          }

          // broadcast locally that the device was removed
          Intent intentDevice = new Intent("com.bd.android.shared.DEVICE_REMOVED");
          LocalBroadcastManager.getInstance(context).sendBroadcast(intentDevice);
          break;
      }
    }
  }
}
