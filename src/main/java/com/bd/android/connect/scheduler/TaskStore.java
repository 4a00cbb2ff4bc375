/*
 * Keeps delayed tasks as JSON strings in the private "connect_tasks" preferences, one key per tag,
 * and arms a wake-up alarm per tag that starts BDTaskService with the tag as the "tag" extra. save
 * writes a task and arms its alarm. load hands a task out once by deleting it as it reads.
 * reschedule re-arms every tag still stored.
 */
package com.bd.android.connect.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Delayed tasks by tag, JSON {action, code, data}; each is run once by BDTaskService, which an
 * alarm starts after DELAY.
 */
public class TaskStore {
  /**
   * 15 * 60 * 1000 = 900,000 ms, counted afresh from each save or reschedule.
   */
  static final long DELAY = 15 * 60 * 1000L;
  private final Context context;
  private final SharedPreferences prefs;

  private TaskStore(Context context) {
    // The application context is kept, so a store made from an activity does not hold that
    // activity.
    this.context = context.getApplicationContext();
    prefs = this.context.getSharedPreferences("connect_tasks", Context.MODE_PRIVATE);
  }

  public static TaskStore get(Context context) {
    return new TaskStore(context);
  }

  /** Hands the task over: it is forgotten once loaded. */
  public String load(String tag) {
    String task = prefs.getString(tag, null);
    // The removal is written asynchronously, but a second load of the same tag already returns
    // null.
    prefs.edit().remove(tag).apply();
    return task;
  }

  public void save(String tag, JSONObject task) {
    prefs.edit().putString(tag, task.toString()).apply();
    // Saving under an existing tag replaces the stored task and restarts its delay.
    schedule(tag);
  }

  /** Schedules every stored task again. */
  public void reschedule() {
    // Every key in the file counts as a tag, and each one gets a full DELAY from now.
    for (String tag : prefs.getAll().keySet())
      schedule(tag);
  }

  private void schedule(String tag) {
    Intent run = new Intent(context, BDTaskService.class).setAction("com.google.android.gms.gcm.ACTION_TASK_READY").putExtra("tag", tag);
    // The tag's hash is the request code, so re-arming a tag updates its PendingIntent and
    // AlarmManager.set replaces the earlier alarm. ELAPSED_REALTIME counts time since boot, so
    // clock changes do not move the alarm.
    PendingIntent pending = PendingIntent.getService(context, tag.hashCode(), run, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DELAY, pending);
  }
}
