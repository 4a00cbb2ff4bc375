/*
 * Posts notifications on a single channel through one private helper. Status updates reuse a fixed
 * id, so each one replaces the last, while alerts carry the caller's id and stay side by side.
 * Every notification opens CydeRelAntivirusActivity when tapped and cancels itself.
 */
package com.cyderel.mobile.mobilesecurity.antivirus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyderel.mobile.mobilesecurity.R;

/** Notifications of the older scanner path, on the antivirus channel; a tap opens its screen. */
public class AntivirusNotifications {
    static final String CHANNEL = "com.cyderel.mobilesecurity.antivirus";
    /**
     * Callers of showAlert need ids other than this one, or their alert replaces the status
     * notification.
     */
    static final int STATUS_ID = 1001;

    /** The scan status; each replaces the last. */
    public static void showStatus(Context context, CharSequence title, CharSequence text) {
        notify(context, STATUS_ID, title, title, text);
    }

    /** A finding, under its own notification id. */
    public static void showAlert(Context context, String title, CharSequence ticker, CharSequence text, int id) {
        notify(context, id, title, ticker, text);
    }

    private static void notify(Context context, int id, CharSequence title, CharSequence ticker, CharSequence text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every post on Android 8 and later; creating an existing
            // channel again keeps the settings the user chose for it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Antivirus notification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed because the context may be a service or receiver rather than an
        // activity.
        Intent open = new Intent(context, CydeRelAntivirusActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent that is updated in place; FLAG_IMMUTABLE is required when targeting newer
        // Android releases.
        nm.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_notification_av)
                .setContentTitle(title).setTicker(ticker).setContentText(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
