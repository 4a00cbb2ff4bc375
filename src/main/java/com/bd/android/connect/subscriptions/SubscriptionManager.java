/*
 * Wipes the locally kept subscriptions by clearing the "connect_subscriptions" preferences through
 * LicenseTools.ctx, which must be set first.
 */
package com.bd.android.connect.subscriptions;

import android.content.Context;

import com.bd.android.connect.ConnectError;
import com.cyderel.account.LicenseTools;

/** The device's Connect subscriptions, kept locally. */
public class SubscriptionManager {
  public static SubscriptionManager getInstance() {
    return new SubscriptionManager();
  }

  public void reset() throws ConnectError {
    // commit writes synchronously and reports success, so a failed clear becomes a ConnectError.
    if (!LicenseTools.ctx.getSharedPreferences("connect_subscriptions", Context.MODE_PRIVATE).edit().clear().commit())
      throw new ConnectError("subscriptions not cleared");
  }
}
