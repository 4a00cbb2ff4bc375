/*
 * Uploads queued event data to the account server on a worker thread, one item per run, and keeps
 * a twice-daily inexact alarm that brings the start receiver back. RegisterUploadNotifier and
 * UpdateUploadNotifier share one PendingIntent through notifier, so cancelling and re-arming act
 * on the same alarm. Each run of onHandleWork rechecks the upload flag and the stored device id,
 * takes the provider's next item, posts it and hands the server's answer back to the provider.
 */
package com.cyderel.mobile.mobilesecurity.dataupload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.cyderel.account.AccountTools;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.retrofit.ServiceFactory;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.cyderel.utils.logging.ExceptionManager;
import com.cyderel.utils.logging.IDataUploadInformationProvider;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Uploads the event log (UploadEventsProvider) in one POST to the device's events/bulk resource,
 * while uploads to the account server are allowed. The "upload notifier" is the repeating alarm
 * that brings UploadDataServiceStarterReceiver back to start it.
 */
public class UploadSchedulerService extends JobIntentService {

    public static final int JOB_ID = 4215;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadSchedulerService.class, JOB_ID, work);
    }

    private static PendingIntent notifier(Context context) {
        Intent intent = new Intent(context, UploadDataServiceStarterReceiver.class);
        // Same receiver intent and request code every time, so the PendingIntent matches the one
        // already registered; this lets cancel find the alarm and lets a second registration
        // replace the first instead of adding another.
        return PendingIntent.getBroadcast(context, JOB_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Arms the twice-a-day upload alarm. */
    public static void RegisterUploadNotifier(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first run
        // comes about 12 hours after this call, then roughly every 12 hours at a time the system
        // chooses.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, notifier(context));
    }

    /** Re-arms the alarm; the service checks whether uploads are allowed when it runs. */
    public static void UpdateUploadNotifier(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(notifier(context));
        // Cancelling first restarts the 12-hour countdown from now.
        RegisterUploadNotifier(context);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Both gates are read on every run, so a flag cleared elsewhere, for example by
        // GPSLocationTrackerService after a 401, 404 or 422, stops uploads without touching the
        // alarm.
        if (!AccountTools.isShouldUploadDataOnAmis(this) || !LicenseTools.hasDeviceIdStored(this))
            return;
        IDataUploadInformationProvider provider =
                EventsLoggingManager.getInstance(this).GetDataUploadInformationProvider();
        // Only one item is sent per run; null means nothing is waiting.
        Object data = provider.GetNextDataToUpload();
        if (data == null)
            return;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data.toString());
        try {
            // execute() blocks, which is allowed because onHandleWork runs off the main thread;
            // the path is the stored device id followed by the provider's path.
            Response<ResponseBody> response = ServiceFactory.getApiServiceInstance(
                    LicenseTools.getUserNameStored(this), LicenseTools.getPasswd(this), this)
                    .uploadData(LicenseTools.getDeviceIdStored(this) + provider.GetUploadPath(), body)
                    .execute();
            // Every HTTP status, error codes included, goes to the provider; a network failure
            // below is only logged and the provider is not told.
            provider.ActOnResponse(response.code(), response.message());
        } catch (IOException e) {
            ExceptionManager.LogErrorH(e);
        }
    }
}
