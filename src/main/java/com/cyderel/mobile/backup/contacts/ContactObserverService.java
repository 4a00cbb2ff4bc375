/*
 * Keeps a ContactObserver registered on ContactsContract.Data.CONTENT_URI, with descendants
 * included, from onCreate until onDestroy unregisters it. The observer is built on a Handler for
 * the thread that runs onCreate.
 */
package com.cyderel.mobile.backup.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

public class ContactObserverService extends Service {
	
	public ContactObserver contactObserver = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			      contactObserver = new ContactObserver(new Handler());
	        	    getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true,contactObserver);
			} catch (Exception e) {
				e.toString();
			}
	}

	@Override
	public void onDestroy() {
		if (contactObserver != null) {
			getContentResolver().unregisterContentObserver(contactObserver);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and registers the observer again.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
