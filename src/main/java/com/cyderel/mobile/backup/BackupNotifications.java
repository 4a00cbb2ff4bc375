/*
 * Posts a tappable status-bar notification that opens a given activity, or the backup service's
 * root activity when none is given. On Android O and later it first registers the channel that
 * every notification from here uses.
 */
package com.cyderel.mobile.backup;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class BackupNotifications {
    /**
     * These are notification slots; posting again with the same ID replaces that notification
     * rather than adding another.
     */
    public static final int ID_CONTACTS = 1002;
    public static final int ID_CALENDAR = 1003;
    public static final int ID_SMS      = 1004;
	public static final int ID          = 1005;
	private static final String CHANNEL_ID = "backup_notifications";

	@SuppressLint("NewApi")
	public static void simpleNotification(final Context context, int notifyId, CharSequence contentText, CharSequence tickerTxt, Class<?> activityClass )
	{		
		if( activityClass == null )
			activityClass = BackupService.activityRootClassObject;
	
		Intent notifyIntent = new Intent(context, activityClass);
		// NEW_TASK is needed because the context may not be an activity, and CLEAR_TOP reuses an
		// open instance of the target activity.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equal intent updates
		// the existing PendingIntent instead of creating another.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText).setAutoCancel(true)
                .setTicker(tickerTxt)
                .setContentIntent(contentIntent);
       
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating an existing channel again leaves it
        // unchanged, so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
				//Post the notification with its message, ticker message and status bar icon.
        notificationManager.notify(notifyId, mBuilder.build());
 
	}		

}
