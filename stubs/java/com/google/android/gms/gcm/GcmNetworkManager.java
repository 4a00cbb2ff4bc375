// Stand-in for play-services-gcm's GcmNetworkManager (not served): the result codes of a task.
package com.google.android.gms.gcm;

/**
 * The library also has RESULT_RESCHEDULE and schedule, which this stub lacks.
 */
public class GcmNetworkManager {
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_FAILURE = 2;
}
