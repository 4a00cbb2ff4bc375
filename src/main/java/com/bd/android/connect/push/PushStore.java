/*
 * Keeps push state in the "connect_push" SharedPreferences. It stores the sender with its
 * confirmed flag, and one boolean per subscription under "key:" plus the key.
 */
package com.bd.android.connect.push;

import android.content.Context;
import android.content.SharedPreferences;

/** The push sender and the push subscriptions (by key), each with whether the cloud confirmed it. */
public class PushStore {
  private final SharedPreferences prefs;

  private PushStore(Context context) {
    prefs = context.getSharedPreferences("connect_push", Context.MODE_PRIVATE);
  }

  public static PushStore getInstance(Context context) {
    // Returns a new wrapper on every call; all of them use the same preferences file, so a write
    // made through one is seen through the others.
    return new PushStore(context);
  }

  public void setSender(String sender, boolean confirmed) {
    prefs.edit().putString("sender", sender).putBoolean("sender_confirmed", confirmed).apply();
  }

  public void add(String key, boolean confirmed) {
    // The "key:" prefix keeps subscription entries apart from the "sender" entries.
    prefs.edit().putBoolean("key:" + key, confirmed).apply();
  }

  void clear() {
    // Removes the sender and every subscription. It is package-private, so outside code reaches it
    // through PushManager.clear.
    prefs.edit().clear().apply();
  }
}
