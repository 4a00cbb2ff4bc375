/*
 * Writes debug log lines to logcat, but only while the shared debug flag is on.
 */
package com.bd.android.connect;

import android.util.Log;

/** Log of the Connect SDK, to logcat when debug is on. */
public class ConnectLog {
  /**
   * Off by default. It is static and mutable, so one setting applies to every caller.
   */
  public static boolean debug = false;

  public static void log(String tag, String msg) {
    if (debug)
      Log.d(tag, msg);
  }
}
