/*
 * Starts BDScanRemoteService for remote scan commands that arrive in relayed push broadcasts while
 * a user is logged in. The extras are parsed by RemoteCommandClient, and only commands whose
 * action is "scan" start the service. The service receives the complete extras bundle under
 * "command" so it can parse the command again itself.
 */
package com.lantavia.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bd.android.connect.commands.RemoteCommandClient;
import com.bd.android.connect.commands.ScanCommand;
import com.bd.android.connect.login.LoginState;

public class RemoteScanReceiver extends BroadcastReceiver {
  public RemoteScanReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (context == null || intent == null)
      return;

    String action = intent.getAction();
    if (action == null)
      return;

    if (!LoginState.isLoggedIn())
      return;

    if (action.equals("com.lantavia.gcm.intent.RECEIVE")) {
      Bundle extras = intent.getExtras();
      ScanCommand scanCommand = RemoteCommandClient.parse(extras);
      if (scanCommand == null)
        return;

      if (scanCommand.getAction().equals("scan")) {
        Intent scanIntent = new Intent(context, BDScanRemoteService.class);
        scanIntent.setAction("scan");
        // The whole bundle is passed rather than the parsed ScanCommand, matching what
        // BDScanRemoteService reads.
        scanIntent.putExtra("command", extras);
        context.startService(scanIntent);
      }
    }
  }
}
