/*
 * Routes system broadcasts to the scanner. A package install starts BDScanOnInstallService for
 * that package, and a media mount starts BDScanOnMountService. Boot completion records the current
 * time as the last scan time. A connectivity change notifies ScanEngine when ConnectivityCheck
 * reports a connection.
 */
package com.lantavia.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.bd.android.connect.ConnectLog;

import org.joda.time.DateTimeUtils;

public class ScanReceiver extends BroadcastReceiver {
  public ScanReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (context == null || intent == null)
      return;
    ConnectLog.log("BDAPP", "scanner.ScanReceiver onReceive");
    String action = intent.getAction();
    if (action == null)
      return;
    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
		// The data URI has the form "package:<name>", and substring(8) strips the eight-character
		// prefix, so "package:com.example.app" becomes "com.example.app".
		String packageName = intent.getData().toString().substring(8);
		Intent i = new Intent(context, BDScanOnInstallService.class);
		i.setAction("scanning");
		i.putExtra("packageName", packageName);
		i.putExtra("android.intent.extra.REPLACING", intent.getBooleanExtra("android.intent.extra.REPLACING", false));
		context.startService(i);
	}
    if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
      Intent i = new Intent(context, BDScanOnMountService.class);
      i.setAction("scanning");
      context.startService(i);
    }

    if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
      ScanState scanState = ScanState.getInstance(context);
      long scanDate = DateTimeUtils.currentTimeMillis();
      // Storing boot time as the last scan time makes BDScanOnMountService skip a mount request
      // within three minutes of boot unless a scan is pending.
      scanState.setLastScanTime(scanDate);
    }

    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      if (ConnectLog.debug) {
        Log.e("SCAN RECEIVER", "SCAN RECEIVER CONNEC CHANGE");
      }
      if (ConnectivityCheck.isConnected(context)) {
        ScanEngine.onConnectivityChanged();
      }
    }

  }
}
