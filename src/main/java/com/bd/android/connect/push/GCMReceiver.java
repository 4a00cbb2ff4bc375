/*
 * Relays raw push messages and handles push registration and send requests. A received C2DM/GCM
 * message is copied into a package-restricted com.lantavia.gcm.intent.RECEIVE broadcast, which
 * receivers such as ConnectAccountReceiver and RemoteScanReceiver consume. When app_fields names a
 * connect_target app_id, that id becomes the authority of a bdpush URI set as the intent data. The
 * other actions read the sender extra, record the sender or a send key in PushStore, and hand the
 * work to PushManager.
 */
package com.bd.android.connect.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bd.android.connect.ConnectLog;

import org.json.JSONObject;

public class GCMReceiver extends BroadcastReceiver {
  private static final String TAG = GCMReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (context == null || intent == null)
      return;

    String action = intent.getAction();
    if (action == null)
      return;

    ConnectLog.log(TAG, "connect.push.GCMReceiver onReceive action: " + action);
    if (action.equals("com.google.android.c2dm.intent.RECEIVE")) { // message received from C2DM or GCM
      final Intent gcmIntent = new Intent("com.lantavia.gcm.intent.RECEIVE");
      // setPackage limits delivery of the relayed broadcast to receivers in this app.
      gcmIntent.setPackage(context.getPackageName());
      gcmIntent.putExtras(intent.getExtras());
      String appId = extractAppId(intent.getExtras());
      if (appId != null) { // pull app_id from extras and set as uri
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("bdpush");
        builder.authority(appId);
        Uri uri = builder.build();
        gcmIntent.setData(uri);
      }
      context.sendBroadcast(gcmIntent);
    } else {
      // googleSender may be null; registration then does nothing, and a send returns before
      // anything is stored.
      String googleSender = intent.getStringExtra("INTENT_EXTRAS_SENDER");
      PushStore pushStore = PushStore.getInstance(context);

      if (action.equals("com.lantavia.gcm.intent.REGISTRATION")) { // register callback
        if (googleSender != null) {
          pushStore.setSender(googleSender, false);
          PushManager.getInstance().register(googleSender, null, null);
        }
      } else if (action.equals("com.lantavia.gcm.intent.SEND")) {
        String googleToken = intent.getStringExtra("google_token");
        String pushTopic = intent.getStringExtra("push_topic");
        String appId = intent.getStringExtra("app_id");
        JSONObject keys = null;
        try {
          String keysStr = intent.getStringExtra("connect_destination");
          // A missing or malformed connect_destination leaves keys null, and that null still goes
          // into the hash and into the send call.
          keys = new JSONObject(keysStr);
        } catch (Exception e) {
        }

        if (googleSender == null || googleToken == null || pushTopic == null || appId == null)
          return;

        // organize token in order of sender - appId - topic - payload hash
        String key = googleSender + appId + pushTopic + PayloadHasher.hash(keys);
        pushStore.add(key, false);

        PushManager.getInstance().send(googleSender, googleToken, appId, pushTopic, keys, null);
      }
    }

  }

  /**
   * Returns null when extras has no app_fields, the string is not JSON, connect_target is missing,
   * or it has no app_id; every failure, including null extras, is caught here.
   */
  private static String extractAppId(Bundle extras) {
    try {
      JSONObject json = new JSONObject(extras.getString("app_fields")).getJSONObject("connect_target");
      return json.optString("app_id", null);
    } catch (Exception e) {
    }
    return null;
  }
}
