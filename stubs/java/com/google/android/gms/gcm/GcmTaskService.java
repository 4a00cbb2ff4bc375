// Stand-in for play-services-gcm's GcmTaskService (not served): the members BDTaskService uses. A
// start with ACTION_TASK_READY and a "tag" extra runs onRunTask on a worker thread; the
// initialize action calls onInitializeTasks.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
  public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
  public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";

  public abstract int onRunTask(TaskParams params);

  public void onInitializeTasks() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    if (intent != null && SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
      new Thread(() -> {
        // The result code is dropped, so nothing is rescheduled, unlike the library on
        // RESULT_RESCHEDULE.
        onRunTask(new TaskParams(intent.getStringExtra("tag")));
        stopSelf(startId);
      }).start();
    } else {
      if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction()))
        onInitializeTasks();
      stopSelf(startId);
    }
    return START_NOT_STICKY;
  }
}
