/*
 * On receipt, reads the license expiry date stored in the "license.dat" preferences and schedules
 * a weekly inexact wake-up alarm, starting at that date, that fires AlarmReceiver. Unless
 * AccountWebServiceUtils.isMBK is set, it also schedules a daily SilentLoginReceiver alarm
 * starting fifteen minutes from now. Each alarm is cancelled before it is set, so repeated
 * broadcasts replace the schedule rather than add to it.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmBootReceiver  extends BroadcastReceiver 
{
	public AlarmManager alarmManager;
	public PendingIntent pendingIntent;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		SharedPreferences settings = context.getSharedPreferences("license.dat", 0);
		
		if (settings == null)
			return;
		   
		// Without a stored expiry date there is nothing to schedule.
		String expDateString = settings.getString("expireDate", null);
		
		if (expDateString == null)
			return;
		
		// The expected date form is "yyyy-MM-dd'T'HH:mm:ss", read in the device's default time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date expDate = null;
		try
		{
			expDate = format.parse(expDateString);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		// an unparsable expiry date leaves nothing to schedule
		if (expDate == null)
			return;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(expDate);
	    
	    Intent i = new Intent(context, AlarmReceiver.class);
	    alarmManager = (AlarmManager)(context.getSystemService( Context.ALARM_SERVICE ));
	    // Request code 0 is shared with the silent-login intent below; the two stay distinct
	    // because they target different receiver classes.
	    pendingIntent = PendingIntent.getBroadcast( context, 0, i, 0 );
	    
	    alarmManager.cancel(pendingIntent);
	    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
	    								 cal.getTimeInMillis(), 
	    								 AlarmManager.INTERVAL_DAY * 7, pendingIntent);
	    
	    if(!AccountWebServiceUtils.isMBK)
	    {
		    Intent silentLoginIntent = new Intent(context, SilentLoginReceiver.class);
		    pendingIntent = PendingIntent.getBroadcast(context, 0, silentLoginIntent, 0);
		    
		    alarmManager.cancel(pendingIntent);
		    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
		    								 System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
		    								 AlarmManager.INTERVAL_DAY, pendingIntent);
	    }
	}
}
