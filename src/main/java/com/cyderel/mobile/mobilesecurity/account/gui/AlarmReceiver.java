/*
 * Posts the "subscription has expired" notification. Tapping it opens AccountFreemiumActivity in a
 * new task with CLEAR_TOP, and the notification removes itself once tapped.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cyderel.mobile.mobilesecurity.R;

public class AlarmReceiver extends BroadcastReceiver 
{
	/**
	 * The fixed notification id means each repeat of the weekly alarm replaces the previous notice
	 * instead of adding another.
	 */
	public static final int ID_NOTFICATION = 10011;
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) 
	{
		{
			Intent intent = new Intent(context.getApplicationContext(), AccountFreemiumActivity.class);
	        // NEW_TASK is required because the activity is started from a receiver context, not
	        // from an activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
	                PendingIntent.FLAG_UPDATE_CURRENT);
	        
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
			builder.setSmallIcon(R.drawable.ic_launcher_notification);
	
			builder.setContentTitle(context.getString(R.string.subscription_has_expored_title));
			builder.setContentText(context.getString(R.string.subscription_has_expored_text));

			builder.setAutoCancel(true)
					.setContentIntent(pIntent);
	
			NotificationManager noMa = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			noMa.notify(ID_NOTFICATION, builder.build());
		}
	}
}
