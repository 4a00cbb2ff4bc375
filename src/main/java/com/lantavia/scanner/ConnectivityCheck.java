/*
 * Returns true only when the system reports an active network and that network is connected; a
 * null active network, as with no network at all, gives false.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityCheck {
  public static boolean isConnected(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
