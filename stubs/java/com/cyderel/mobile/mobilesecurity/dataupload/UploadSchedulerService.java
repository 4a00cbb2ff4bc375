package com.cyderel.mobile.mobilesecurity.dataupload;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class UploadSchedulerService {
    public static void UpdateUploadNotifier(android.content.Context c) {}
}
