// Stand-in for play-services-gcm's TaskParams (not served): the task's tag.
package com.google.android.gms.gcm;

/**
 * The library's TaskParams also has getExtras.
 */
public class TaskParams {
  private final String tag;

  public TaskParams(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }
}
