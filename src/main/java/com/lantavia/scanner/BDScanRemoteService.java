/*
 * Runs a remotely requested scan and reports its outcome back. onStartCommand accepts only the
 * "scan" action with a command bundle, parses it into a ScanCommand and executes it through
 * RemoteCommandClient. When the server responds, the service either reports "idle" and stops (no
 * engine) or reports "running" and starts a scan with RemoteScanListener. The listener tallies
 * unresolved items, sends them as the command result, reports "idle", and broadcasts the raw list
 * locally. The service stops only when an idle status is acknowledged.
 */
package com.lantavia.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bd.android.connect.commands.RemoteCommandClient;
import com.bd.android.connect.commands.ScanCommand;
import com.bd.android.connect.network.RemoteResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BDScanRemoteService extends Service {

  private RemoteScanListener listener = null;
  private ScanEngine scanEngine = null;
  private ScanCommand command = null;
  private RemoteCommandClient client = null;

  public BDScanRemoteService() {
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

    final String action = intent.getAction();
    // The command extra holds the full push extras bundle that RemoteScanReceiver forwarded.
    final Bundle payload = intent.getBundleExtra("command");
    if (action == null || payload == null) {
      stopSelf();
      return START_NOT_STICKY;
    }

    if (!action.equals("scan")) {
      stopSelf();
      return START_NOT_STICKY;
    }

    command = RemoteCommandClient.parse(payload);
    if (command == null) {
      stopSelf();
      return START_NOT_STICKY;
    }

    // Any exception here leaves scanEngine null, which the response callback treats like a missing
    // engine and answers with an idle status.
    try {
      scanEngine = ScanEngine.getInstance();
      listener = new RemoteScanListener();
    } catch (Exception err) {
      scanEngine = null;
    }

    client = new RemoteCommandClient(this);
    // The scan starts only inside the response callback, after the command has been executed
    // remotely.
    client.execute(command, null, new RemoteCommandClient.RemoteCommandCallback() {
      @Override
      public void onResponse(RemoteResponse response) {
        if (scanEngine == null || listener == null) {
          client.sendStatus("scan", "idle", ScanEngine.getScanId(), new RemoteCommandClient.RemoteCommandCallback() {
            @Override
            public void onResponse(RemoteResponse response) {
              stopSelf();
            }

            @Override
            public void onError(String error) {
            }
          });
        } else {
          client.sendStatus("scan", "running", ScanEngine.getScanId(), null);
          scanEngine.startScan(listener);
        }
      }

      @Override
      public void onError(String error) {
      }
    });

    return START_NOT_STICKY;
  }

  private class RemoteScanListener implements ScanListener {

    @Override
    public void onProgress(int progressType, String packageNameAnalyzed, int progress) {
      // progress is not reported
    }

    @Override
    public void onFinished(ArrayList<ScanItem> result) {
      // A null or empty list, or a null first item, counts as no scan: idle is reported with no
      // result and no broadcast.
      if (result == null || result.size() == 0 || result.get(0) == null) {
        client.sendStatus("scan", "idle", ScanEngine.getScanId(), new RemoteCommandClient.RemoteCommandCallback() {
          @Override
          public void onResponse(RemoteResponse response) {
            stopSelf();
          }

          @Override
          public void onError(String error) {
          }
        });
        return;
      }
      int appsunresolved = 0;
      JSONArray appsunresolveddetails = new JSONArray();
      for (ScanItem x : result) {
        // result codes counted as unresolved
        if (x.code == 1 || x.code == 2 || x.code == 4 || x.code == 8) {
          if (appsunresolved++ <= 15) {
            JSONObject o = new JSONObject();
            try {
              o.put("path", x.path);
              o.put("threat", x.threat);
              appsunresolveddetails.put(o);
            } catch (Exception e) {

            }
            continue;
          }
        } else if (x.code == -308) { // scan cancelled
          client.sendStatus("scan", "idle", ScanEngine.getScanId(), new RemoteCommandClient.RemoteCommandCallback() {
            @Override
            public void onResponse(RemoteResponse response) {
              stopSelf();
            }

            @Override
            public void onError(String error) {
            }
          });
          return;
        }
      }

      int appsscanned = 0;
      // scanned_apps counts every item in the list, resolved ones included.
      appsscanned += result.size();

      JSONObject scanResult = null;
      try {
        scanResult = new JSONObject();
        scanResult.put("apps_unresolved", appsunresolved);
        scanResult.put("details_unresolved", appsunresolveddetails);
        scanResult.put("scanned_apps", appsscanned);

      } catch (org.json.JSONException e) {
        scanResult = null;
      }
      if (scanResult != null) {
        client.sendResult("scan", scanResult, ScanEngine.getScanId(), null);
      }
      // Idle is sent whether or not a result went out. stopSelf waits for its acknowledgement,
      // while the local broadcast below goes out at once.
      client.sendStatus("scan", "idle", ScanEngine.getScanId(), new RemoteCommandClient.RemoteCommandCallback() {
        @Override
        public void onResponse(RemoteResponse response) {
          stopSelf();
        }

        @Override
        public void onError(String error) {

        }
      });

      Intent intent = new Intent("com.lantavia.scanner.ON_REMOTE_SCAN_RESULT");
      intent.putExtra("RESULT_LIST", result);
      sendBroadcast(intent);
    }

  }
}
