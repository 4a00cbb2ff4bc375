/*
 * Runs scheduled GCM network tasks by turning each task's stored description into an app-local
 * broadcast. The task tag looks up a JSON string in TaskStore, and its action, code and optional
 * data fields become the broadcast's action, request_code and payload extras. A failed lookup or a
 * bad field reports RESULT_FAILURE. When the scheduler reinitializes tasks, TaskStore reschedules
 * everything it holds.
 */
package com.bd.android.connect.scheduler;

import android.content.Context;
import android.content.Intent;

import com.bd.android.connect.ConnectLog;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BDTaskService extends GcmTaskService {

  public BDTaskService() {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public int onRunTask(TaskParams taskParams) {
    final Context ctx = getApplicationContext();
    // A missing application context is reported as success, unlike the other early exits.
    if (ctx == null)
      return GcmNetworkManager.RESULT_SUCCESS;
    final String tag = taskParams.getTag();
    ConnectLog.log("BD_TASK", "onRunTask(..) tag = " + tag);
    if (tag == null)
      return GcmNetworkManager.RESULT_FAILURE;

    final String content = TaskStore.get(ctx).load(tag);
    if (content == null)
      return GcmNetworkManager.RESULT_FAILURE;

    final Intent broadcast = new Intent();
    try {
      final String action = (String)jsonValue("action", content);
      if (action == null)
        return GcmNetworkManager.RESULT_FAILURE;

      broadcast.setAction(action);
      broadcast.setPackage(ctx.getPackageName());
      // A missing code casts to null and then throws on unboxing, and a non-integer code throws
      // ClassCastException; both end in the catch as RESULT_FAILURE, so code is required.
      final int code = (Integer)jsonValue("code", content);
      broadcast.putExtra("request_code", code);

      final Object payload = jsonValue("data", content);
      if (payload != null)
        broadcast.putExtra("payload", (String)payload);

      ctx.sendBroadcast(broadcast);
      ConnectLog.log("BD_TASK", "sendBroadcast(..) tag = " + tag);

      return GcmNetworkManager.RESULT_SUCCESS;
    } catch (Exception err) {
      return GcmNetworkManager.RESULT_FAILURE;
    }
  }

  @Override
  public void onInitializeTasks() {
    super.onInitializeTasks();
    TaskStore.get(getApplicationContext()).reschedule();
  }

  /**
   * Parses the whole JSON string again for every key. Returns null for malformed JSON or a missing
   * key, and otherwise returns the raw value, which callers cast.
   */
  private Object jsonValue(String key, String json) {
    try {
      return new JSONObject(json).opt(key);
    } catch (JSONException err) {
      return null;
    }
  }
}
