/*
 * Listens for storage scan events after media is mounted, unless a scan finished recently.
 * onStartCommand checks that the ScanEngine is enabled. If a scan is pending or the last scan is
 * older than three minutes, it attaches a single MountScanListener to the engine. The listener
 * forwards progress and results as ON_MOUNT_SCAN_* broadcasts and stops the service, and onDestroy
 * detaches it from the engine.
 */
package com.lantavia.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import org.joda.time.DateTimeUtils;

public class BDScanOnMountService extends Service {

  private MountScanListener listener = null;
  private ScanEngine scanEngine = null;
  private ScanState scanState = null;

  public BDScanOnMountService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Created here because onStartCommand reads the last scan time and pending flag from it.
    scanState = ScanState.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent == null) {
      stopSelf();
      return START_NOT_STICKY;
    }
    String action = intent.getAction();
    if (action == null) {
      stopSelf();
      return START_NOT_STICKY;
    }
    if (action.equals("scanning")) {
      scanEngine = ScanEngine.getInstance();
      long scanTime = scanState.getLastScanTime();
      if (scanEngine.isEnabled()) {
        // skip if the last scan was less than 3 minutes ago and none is pending
        if (!scanState.isScanPending() && scanTime > 0 && DateTimeUtils.currentTimeMillis() - scanTime <= 180000L) {
          stopSelf();
        } else if (listener == null) {
          listener = new MountScanListener();
          scanEngine.addListener(listener);
        }
      } else {
        stopSelf();
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaching here stops the engine from calling back into a destroyed service.
    if (scanEngine != null && listener != null) {
      scanEngine.removeListener(listener);
      listener = null;
    }
  }

  private class MountScanListener implements ScanListener {
    public void onProgress(int progressType, String packageNameAnalyzed, int progress) {
      sendProgress(progressType, packageNameAnalyzed, progress);
    }

    @Override
    public void onFinished(ArrayList<ScanItem> list) {
      sendResults(list);
      stopSelf();
    }
  }

  private synchronized void sendProgress(int progressType, String packageNameAnalyzed, int progress) {
    Intent intent = new Intent("com.lantavia.scanner.ON_MOUNT_SCAN_PROGRESS");
    intent.putExtra("PROGRESS_TYPE", progressType);
    intent.putExtra("PACKAGE_ANALYZED", packageNameAnalyzed);
    intent.putExtra("PROGRESS", progress);
    sendBroadcast(intent);
  }

  private void sendResults(ArrayList<ScanItem> list) {
    synchronized (this) {
      ArrayList<ScanItem> todo = new ArrayList<>();
      // send the results in chunks of at most 300 items per intent
      for (int index = 0; index < list.size(); ) {
        todo.clear();
        for (int intent_index = 0; intent_index < 300 && index < list.size(); intent_index++) {
          todo.add(list.get(index));
          index++;
        }
        Intent intent = new Intent("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT");
        intent.putExtra("RESULT_LIST", todo);
        sendBroadcast(intent);
      }
    }
  }

}
