/*
 * Stores the account e-mail in the license SharedPreferences, under the License.USER key.
 */
package com.bd.android.connect.login;

import android.content.Context;

import com.cyderel.account.License;
import com.cyderel.account.LicenseTools;

/** The account's e-mail, which is the app's stored user name (license.dat). */
public class AccountPrefs {
  public static AccountPrefs getInstance() {
    // Returns a new object on every call; the class keeps no state of its own.
    return new AccountPrefs();
  }

  public void setEmail(String email) {
    // apply() writes asynchronously, so the value is not yet on disk when the method returns.
    LicenseTools.ctx.getSharedPreferences(LicenseTools.LICENSE, Context.MODE_PRIVATE).edit()
        .putString(License.USER, email).apply();
  }
}
