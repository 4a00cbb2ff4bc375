/*
 * Shows a status-bar notification that, when tapped, opens this app's own details page through a
 * market: URI. The title is the app name and the message is the text. On Android O and later a
 * notification channel is created first, because a notification needs one there.
 */
package com.cyderel.mobile.mobilesecurity.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyderel.mobile.mobilesecurity.R;

public class UpdateHelper {

    public static final String UPDATE_URL = "http://downloads.vendor.example/mis/current.txt";

    /**
     * The product is 604,800,000, which fits in an int (maximum 2,147,483,647). Four weeks would
     * be 2,419,200,000, which would overflow int arithmetic.
     */
    public static final int DELAY = 1000 * 60 * 60 * 24 * 7; // 1 week in milli-seconds


    /**
     * The message is used as both the body and the ticker text. Auto-cancel removes the
     * notification once it is tapped.
     */
    public static void showUpdateNotification(Context context, String message) {
        String title = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName()));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        // FLAG_IMMUTABLE satisfies the mutability flag that Android 12 requires.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "update";
        // Creating a channel whose id already exists does not add a second channel, so it is
        // harmless to run this on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setTicker(message)
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new update notification replace the previous one instead of
        // stacking.
        mNotificationManager.notify(1, builder.build());
    }

    public static void testIfNeedUpdate(final Context context, boolean forced) {
    }


}
