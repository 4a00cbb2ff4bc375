/*
 * Builds the account description for an app id from stored license data. It returns one only after
 * LoginState reports a stored user id.
 */
package com.bd.android.connect.login;

import com.cyderel.account.LicenseTools;

import org.json.JSONException;
import org.json.JSONObject;

/** The logged-in account on whose behalf an app of the device talks to the Connect cloud. */
public class AccountLookup {
  /** The app id with the stored user and device ids; null when not logged in. */
  public static JSONObject findAccount(String appId) {
    if (!LoginState.isLoggedIn())
      return null;
    try {
      // Both ids are read through LicenseTools.ctx, which isLoggedIn has already checked for null.
      return new JSONObject().put("app_id", appId)
          .put("user_id", LicenseTools.getUserIdStringStored(LicenseTools.ctx))
          .put("device_id", LicenseTools.getDeviceIdStringStored(LicenseTools.ctx));
    } catch (JSONException e) {
      return null;
    }
  }
}
