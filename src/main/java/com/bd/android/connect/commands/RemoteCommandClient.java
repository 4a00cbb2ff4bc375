/*
 * Sends a command's acknowledgement, status and result to the cloud's "commands" service. execute
 * stores the command id in commandId, and later sendStatus and sendResult calls include it, so
 * execute must come first. Each call builds a JSON body and hands it to one single-thread executor
 * shared by all instances, then posts the outcome to the main looper.
 */
package com.bd.android.connect.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bd.android.connect.network.RemoteResponse;
import com.cyderel.account.LicenseTools;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote commands against the Connect cloud ("commands" service): acknowledges a command, then
 * reports its status and result. Requests go out one after the other, in call order; callbacks
 * run on the main thread.
 */
public class RemoteCommandClient {
  /**
   * Static, with a single thread: requests from all instances run one at a time, in the order they
   * were submitted.
   */
  private static final ExecutorService requests = Executors.newSingleThreadExecutor();
  private final Context context;
  /**
   * null until execute runs; overwritten by each execute, so later status and result calls on this
   * instance carry the latest command id.
   */
  private String commandId;

  public interface RemoteCommandCallback {
    void onResponse(RemoteResponse response);

    void onError(String error);
  }

  public RemoteCommandClient(Context context) {
    // Holds the application context, so the client does not keep an activity alive.
    this.context = context.getApplicationContext();
  }

  /** The command in a push's "command" extra, JSON {id, action}; null when there is none. */
  public static ScanCommand parse(Bundle extras) {
    try {
      // A missing extra, invalid JSON or a missing "id" or "action" all end in the catch and give
      // null.
      JSONObject command = new JSONObject(extras.getString("command"));
      return new ScanCommand(command.getString("id"), command.getString("action"));
    } catch (Exception e) {
      return null;
    }
  }

  /** Acknowledges the command; the callback hears whether the cloud took it. */
  public void execute(ScanCommand command, Object params, RemoteCommandCallback callback) {
    commandId = command.getId();
    // The action is sent both as "command" and as the value under "action".
    call("execute", command.getAction(), "action", command.getAction(), null, callback);
  }

  public void sendStatus(String command, String status, String scanId, RemoteCommandCallback callback) {
    call("status", command, "status", status, scanId, callback);
  }

  public void sendResult(String command, JSONObject result, String scanId, RemoteCommandCallback callback) {
    call("result", command, "result", result, scanId, callback);
  }

  private void call(final String method, String command, String key, Object value, String scanId, final RemoteCommandCallback callback) {
    final JSONObject body = new JSONObject();
    try {
      // JSONObject.put with a null value removes the key, so a null commandId or scanId leaves
      // that field out of the body.
      body.put("command_id", commandId).put("command", command).put(key, value).put("scan_id", scanId)
          .put("device_id", LicenseTools.getDeviceIdStringStored(context));
    } catch (Exception e) {
      // If building the JSON fails, the request is dropped and the callback is never called.
      return;
    }
    requests.execute(() -> {
      RemoteResponse response = null;
      String error;
      try {
        response = RemoteResponse.request("commands", method, body);
        // Only 200 counts as success; a 201, for example, is reported as the error "HTTP 201".
        error = response.code == 200 ? null : "HTTP " + response.code;
      } catch (Exception e) {
        error = String.valueOf(e);
      }
      // With a null callback the request is still sent, and its outcome is thrown away.
      if (callback == null)
        return;
      final RemoteResponse answer = response;
      final String failure = error;
      // Both callback methods run on the main thread, never on the executor thread.
      new Handler(Looper.getMainLooper()).post(() -> {
        if (failure == null)
          callback.onResponse(answer);
        else
          callback.onError(failure);
      });
    });
  }
}
