/*
 * Registers a push sender and push subscriptions with the cloud's "push" service, each request on
 * a new thread. A 200 answer runs the confirm action, which marks the sender or the subscription
 * key as confirmed in PushStore. Any other answer or failure leaves the store unchanged.
 */
package com.bd.android.connect.push;

import com.bd.android.connect.network.RemoteResponse;
import com.cyderel.account.LicenseTools;

import org.json.JSONObject;

/**
 * Push registrations with the Connect cloud ("push" service), on a background thread; what the
 * cloud confirms is marked in the PushStore.
 */
public class PushManager {
  public static PushManager getInstance() {
    return new PushManager();
  }

  public void clear() {
    PushStore.getInstance(LicenseTools.ctx).clear();
  }

  public void register(final String sender, Object token, Object callback) {
    request("register", "sender", sender, null, () -> PushStore.getInstance(LicenseTools.ctx).setSender(sender, true));
  }

  public void send(String sender, String token, String appId, String topic, JSONObject keys, Object callback) {
    // The key is sender + appId + topic + hash of keys, so a repeated subscription maps to the
    // same store entry. A null part appears in the key as "null".
    final String key = sender + appId + topic + PayloadHasher.hash(keys);
    try {
      JSONObject subscription = new JSONObject().put("token", token).put("app_id", appId).put("topic", topic).put("destination", keys);
      // The sender is not part of subscription; request adds it to the body under "sender".
      request("subscribe", "sender", sender, subscription, () -> PushStore.getInstance(LicenseTools.ctx).add(key, true));
    } catch (Exception e) {
      // not JSON: nothing to send
    }
  }

  /**
   * The body is params itself when one is given, so the key/value pair is added into the caller's
   * object.
   */
  private static void request(final String method, final String key, final String value, final JSONObject params, final Runnable confirmed) {
    new Thread(() -> {
      try {
        JSONObject body = params == null ? new JSONObject() : params;
        // Only 200 confirms; the confirm action runs on the request thread.
        if (RemoteResponse.request("push", method, body.put(key, value)).code == 200)
          confirmed.run();
      } catch (Exception e) {
        // unconfirmed: stays so in the store
      }
    }).start();
  }
}
