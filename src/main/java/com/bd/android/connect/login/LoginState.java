/*
 * Reports the login state from the license store: logged in means a context is set and a user id
 * is stored. clear erases the stored user.
 */
package com.bd.android.connect.login;

import com.cyderel.account.LicenseTools;

/** The Connect login is the app's own stored login (license.dat). */
public class LoginState {
  public static boolean isLoggedIn() {
    // ctx is checked first, so isLoggedIn is false before a context has been set.
    return LicenseTools.ctx != null && LicenseTools.hasUserIdStored(LicenseTools.ctx);
  }

  public static void clear() {
    LicenseTools.eraseCurrentUserStored(LicenseTools.ctx);
  }
}
