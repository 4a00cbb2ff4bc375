/*
 * Records whether the last PIN update was confirmed in the "app_lock" preferences, through
 * LicenseTools.ctx; each call overwrites the flag asynchronously.
 */
package com.bd.android.shared;

import android.content.Context;

import com.cyderel.account.LicenseTools;

/** Whether the cloud confirmed the app lock's last PIN update. */
public class AppLockState {
  public static void onPinUpdated(boolean confirmed) {
    LicenseTools.ctx.getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit().putBoolean("pin_update_confirmed", confirmed).apply();
  }
}
