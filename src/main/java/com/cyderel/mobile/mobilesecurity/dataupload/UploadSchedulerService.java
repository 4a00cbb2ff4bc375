package com.cyderel.mobile.mobilesecurity.dataupload;

import android.content.Context;

/**
 * PLACEHOLDER on branch issue12 only, so that the push service compiles: issue 5 writes the real
 * UploadSchedulerService. Take that one at merge.
 */
public class UploadSchedulerService {
    public static void RegisterUploadNotifier(Context context) {
    }

    public static void UpdateUploadNotifier(Context context) {
    }
}
