/*
 * Reads the license creation and expiry timestamps from the license.dat preferences and counts the
 * whole days left until the expiry date. On exactly 7, 5 or 3 days left it posts one notification
 * linking to a shop URL with the stored user name filled in. Whenever an expiry timestamp is
 * stored, it then re-arms an AlarmReceiver broadcast that starts at the expiry moment and repeats
 * weekly. For non-MBK builds with handleUIOutputs true, it also re-arms a SilentLoginReceiver
 * broadcast. Each alarm's PendingIntent is cancelled before it is set again, so repeated calls
 * replace earlier schedules instead of adding to them.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.mobilesecurity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Posts a purchase reminder 7, 5 or 3 days before expiry and schedules the repeating
 * SilentLoginReceiver alarm and the AlarmReceiver alarm at the expiry date.
 */
public class AccountExpiredNotifications {	
	/**
	 * All three reminders share this id, so a later reminder replaces an earlier one still in the
	 * notification shade instead of stacking beside it.
	 */
	public static final int ID_NOTFICATION = 10010;
	/**
	 * Name of the SharedPreferences file that holds the createdAt and expireDate entries.
	 */
	public static final String LICENSE = "license.dat";

	public static String urlDay7 = AccountWebServiceURL.BACKEND_URL_BASE +  "url=https%3A%2F%2Fwww.vendor.example%2Fshop%2Fcustomizeproduct%2F%3F%26trial%3D1%26email%3D[EMAIL]%26pid%3D32%26offer%3Der25ms";
	public static String urlDay5 = AccountWebServiceURL.BACKEND_URL_BASE +  "url=https%3A%2F%2Fwww.vendor.example%2Fshop%2Fcustomizeproduct%2F%3F%26trial%3D1%26email%3D[EMAIL]%26pid%3D32%26offer%3Dtr35ms";
	public static String urlDay3 = AccountWebServiceURL.BACKEND_URL_BASE +  "url=https%3A%2F%2Fwww.vendor.example%2Fshop%2Fcustomizeproduct%2F%3F%26trial%3D1%26email%3D[EMAIL]%26pid%3D32%26offer%3Dtr35ms";
	public static String emailPlaceholder = "[EMAIL]";

	/**
	 * Static, so the last AlarmManager and PendingIntent stay reachable after the call returns;
	 * alarmIntent only ever holds the SilentLoginReceiver broadcast.
	 */
	public static AlarmManager alarmManager;
	public static PendingIntent alarmIntent;

	public static String trackingUrl = "http://vendor.example/bg/tracking.aspx?affiliate=pasito2&clicktype=1";

	/**
	 * The single-argument form passes true, so the silent-login alarm is armed whenever isMBK is
	 * false.
	 */
	public static void notifyUserForExpiration(Context context) {
		notifyUserForExpiration(context, true);
	}	
	
	/**
	 * Tapping the notification opens url through ACTION_VIEW. NEW_TASK is required because the
	 * context may not be an activity, and auto-cancel removes the notification once it is tapped.
	 */
	public static void simpleNotification(Context context, int id, CharSequence text, CharSequence title, String url) {
        Uri uri = Uri.parse(url);
				
	    Intent notificationIntent = new Intent (Intent.ACTION_VIEW, uri);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
	            notificationIntent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	
	    NotificationCompat.Builder mBuilder =
	    new NotificationCompat.Builder(context, null);
	    mBuilder.setSmallIcon(R.drawable.ic_launcher_notification);
	    mBuilder.setContentTitle(title); 
	    mBuilder.setContentText(text);
	    
	    Notification notification = mBuilder.setAutoCancel(true).setTicker(title).setContentIntent(contentIntent).build();	    
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(id, notification);	
	}
	
	public static void notifyUserForExpiration(Context context,  boolean handleUIOutputs) {
		SharedPreferences settings = context.getSharedPreferences(LICENSE, Context.MODE_PRIVATE);
				
		String startDate = settings.getString("createdAt", null);
		String endDate = settings.getString("expireDate", null);
						
		String email = LicenseTools.getUserNameStored(context);
			
		String shortStartDate = null;
		String shortEndDate = null;

		// Stays -1 when either timestamp is missing, which matches none of 7, 5 or 3, so no
		// reminder is posted.
		int daysLeft = -1;
		
		if (startDate != null && endDate != null) {
			
			// The strings are expected to start "yyyy-MM-dd": characters 0–3 hold the year, 5–6
			// the month and 8–9 the day.
			shortStartDate = startDate.substring(0, 10);
			shortEndDate = endDate.substring(0, 10);
	
			int yearStart, monthStart, dayStart;
			yearStart = Integer.parseInt(shortStartDate.substring(0, 4));
			monthStart = Integer.parseInt(shortStartDate.substring(5, 7));
			dayStart = Integer.parseInt(shortStartDate.substring(8, 10));
	
			int yearEnd, monthEnd, dayEnd;	
			yearEnd = Integer.parseInt(shortEndDate.substring(0, 4));
			monthEnd = Integer.parseInt(shortEndDate.substring(5, 7));
			dayEnd = Integer.parseInt(shortEndDate.substring(8, 10));
	
			// Midnight at the start of the expiry day in the default time zone. daysBetween counts
			// whole days and drops any remainder: at noon four calendar days before that day, 3
			// days and 12 hours remain, which counts as 3.
			DateTime endDateTime = new DateTime(yearEnd,monthEnd,dayEnd,0,0);
			DateTime nowDateTime = new DateTime();	
	
			daysLeft = Days.daysBetween(nowDateTime, endDateTime).getDays();
		}		
			
		// Only exact matches post a reminder, so it appears only when this runs on one of those
		// days; 6, 4, 2 or fewer days left post nothing.
		if (daysLeft == 7) {
			String url = urlDay7.replace(emailPlaceholder, email);


			simpleNotification(context, ID_NOTFICATION, context.getResources().getString(R.string.DaysToExpirationNoteText7),context.getResources().getString(R.string.DaysToExpirationNoteTitle7), url);		
		} else if (daysLeft == 5) {
			String url = urlDay5.replace(emailPlaceholder, email);

			simpleNotification(context, ID_NOTFICATION, context.getResources().getString(R.string.DaysToExpirationNoteText5),context.getResources().getString(R.string.DaysToExpirationNoteTitle5), url);
		} else if (daysLeft == 3) {
			String url = urlDay3.replace(emailPlaceholder, email);

			simpleNotification(context, ID_NOTFICATION, context.getResources().getString(R.string.DaysToExpirationNoteText3),context.getResources().getString(R.string.DaysToExpirationNoteTitle3), url);
		}

		// The full timestamp, including the time of day, is parsed here in the default time zone,
		// so the weekly alarm starts at the expiry moment rather than at midnight.
		if (endDate != null) {

			String formatString = "yyyy-MM-dd'T'HH:mm:ss";
			SimpleDateFormat formatter = new SimpleDateFormat(formatString);
			Date endDateFinal = null;
			try {
				endDateFinal = formatter.parse(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(endDateFinal);

			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The "subscription expired" alarm, armed as AlarmBootReceiver arms it at boot.
			PendingIntent expiredIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
			// Cancelling before re-arming means a changed expiry date replaces the previous
			// trigger time rather than running beside it.
			alarmManager.cancel(expiredIntent);
			// INTERVAL_DAY * 7 makes this alarm repeat weekly. Because it is inexact, the system
			// may batch deliveries, so actual firing times can drift.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, expiredIntent);

			if (!AccountWebServiceUtils.isMBK && handleUIOutputs) {
				Intent alarmIntentH = new Intent(context, SilentLoginReceiver.class);

				// This uses the same request code 0 as the expired alarm, but the intents target
				// different receiver classes, so the two PendingIntents stay distinct and
				// cancelling one leaves the other armed.
				alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntentH, 0);

				// Both intervals below are computed in int before widening to long and both fit:
				// one day is 86,400,000 ms and three days 259,200,000 ms, against an int maximum
				// of 2,147,483,647.
				alarmManager.cancel(alarmIntent);

				// First run after one day, then every three days
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 24), 1000 * 60 * 60 * 24 * 3, alarmIntent);
			}
		}
	}
}
