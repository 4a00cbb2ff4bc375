/*
 * Each getInstance call wraps the scan_state preferences file anew, so separate instances share
 * the same stored values. Writes use apply, which updates the in-memory values at once and writes
 * to disk later. The last-scan time reads 0 until a storage scan has finished.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.SharedPreferences;

/** Time of the last storage scan and whether one was started and never finished. */
public class ScanState {
  private final SharedPreferences prefs;

  private ScanState(Context context) {
    prefs = context.getSharedPreferences("scan_state", Context.MODE_PRIVATE);
  }

  public static ScanState getInstance(Context context) {
    return new ScanState(context);
  }

  public long getLastScanTime() {
    return prefs.getLong("last_scan_time", 0);
  }

  public void setLastScanTime(long time) {
    prefs.edit().putLong("last_scan_time", time).apply();
  }

  public boolean isScanPending() {
    return prefs.getBoolean("scan_pending", false);
  }

  void setScanPending(boolean pending) {
    prefs.edit().putBoolean("scan_pending", pending).apply();
  }
}
