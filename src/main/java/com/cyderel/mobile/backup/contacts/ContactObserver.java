/*
 * A ContentObserver with no overrides, so change notifications reach only the base class's empty
 * handlers.
 */
package com.cyderel.mobile.backup.contacts;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * The contacts observer ContactObserverService keeps registered.
 */
public class ContactObserver extends ContentObserver {

	public ContactObserver(Handler handler) {
		super(handler);
	}
}
