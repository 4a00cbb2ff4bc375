/*
 * Sends a cloud request in one of two ways: the first overload sends it now and returns the HTTP
 * status, and the second stores it through TaskStore so that BDTaskService can run it later.
 */
package com.bd.android.shared;

import android.content.Context;

import com.bd.android.connect.network.RemoteResponse;
import com.bd.android.connect.scheduler.TaskStore;

import org.json.JSONObject;

/** Requests of delayed actions to the Connect cloud: sent now, or kept to be retried later. */
public class FileUtil {
  /** Sends the payload on the account's behalf to service/method; the HTTP status, 0 when unreachable. */
  public static int retryRequest(String service, String method, JSONObject payload, JSONObject account) {
    try {
      // Any exception, whether from building the JSON or from the request, ends as 0, so callers
      // cannot tell the two apart.
      return RemoteResponse.request(service, method, new JSONObject().put("account", account).put("payload", payload)).code;
    } catch (Exception e) {
      return 0;
    }
  }

  /** Keeps the request as a task that broadcasts action with it again later (BDTaskService). */
  public static void retryRequest(Context context, String action, String service, String method, String appId, JSONObject payload) {
    try {
      JSONObject data = new JSONObject().put("service", service).put("method", method).put("app_id", appId).put("payload", payload);
      // The action is both the tag and the task's action, so a newer request with the same action
      // replaces one still waiting and restarts its delay; data is stored as a JSON string.
      TaskStore.get(context).save(action, new JSONObject().put("action", action).put("code", action.hashCode()).put("data", data.toString()));
    } catch (Exception e) {
      // not JSON: nothing to keep
    }
  }
}
