/*
 * Scans one newly installed package on request. onStartCommand expects the action "scanning" and a
 * packageName extra, and starts a package scan on the ScanEngine singleton when it is ready. The
 * scan's progress and final list are relayed as ON_INSTALL_SCAN_PROGRESS and
 * ON_INSTALL_SCAN_RESULT broadcasts. The replacing flag from the start intent travels through the
 * listener into the result broadcast, and the service stops itself when the scan finishes or the
 * request can't be served.
 */
package com.lantavia.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BDScanOnInstallService extends Service {

  private InstallScanListener listener = null;

  public BDScanOnInstallService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent == null) {
      stopSelf();
      return START_NOT_STICKY;
    }
    if (intent.getAction() == null) {
      stopSelf();
      return START_NOT_STICKY;
    }
    Bundle b = intent.getExtras();
    if (intent.getAction().equals("scanning")) {
      String packageName;
      if (b != null && b.containsKey("packageName")) {
        packageName = b.getString("packageName");
      } else {
        stopSelf();
        return START_NOT_STICKY;
      }
      ScanEngine scanEngine = ScanEngine.getInstance();
      if (scanEngine.isReady()) {
        // The REPLACING flag is captured now because only the listener carries it through to
        // onFinished.
        boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
        // Each start replaces the field, but a scan already running keeps reporting through the
        // listener object it was given.
        listener = new InstallScanListener(replacing);
        scanEngine.startPackageScan(packageName, listener);
      } else {
        stopSelf();
      }
    }

    return START_NOT_STICKY;
  }

  /**
   * Synchronized on the service so that progress and result broadcasts from scan callbacks are
   * sent one at a time.
   */
  private synchronized void sendProgress(int progressType, String packageNameAnalyzed, int progress) {
    Intent intent = new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_PROGRESS");
    intent.putExtra("PROGRESS_TYPE", progressType);
    intent.putExtra("PACKAGE_ANALYZED", packageNameAnalyzed);
    intent.putExtra("PROGRESS", progress);
    sendBroadcast(intent);
  }

  private synchronized void sendResult(ArrayList<ScanItem> result, boolean replacing) {
    Intent intent = new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT");
    intent.putExtra("RESULT_LIST", result);
    intent.putExtra("android.intent.extra.REPLACING", replacing);
    sendBroadcast(intent);
  }

  private class InstallScanListener implements ScanListener {
    private boolean replacing = false;

    public InstallScanListener(boolean replacing) {
      this.replacing = replacing;
    }

    public void onProgress(int progressType, String packageNameAnalyzed, int progress) {
      sendProgress(progressType, packageNameAnalyzed, progress);
    }

    @Override
    public void onFinished(ArrayList<ScanItem> result) {
      sendResult(result, replacing);
      // The service stops only after the result broadcast has been sent.
      stopSelf();
    }
  }
}
