/*
 * Holds one event's sync data: an id, a hash, its calendar's Android and server ids, its own
 * server id and version; transient needed is left out of serialization.
 */
package com.cyderel.mobile.backup.calendar;

import com.cyderel.mobile.backup.BackupIDEntity;

public class EventsIDsEntity extends BackupIDEntity {

	public long id;
	public long hash;
	public long calendarAndroidID;
	public String calendarServerResID;
	public String serverResID;
	public int server_version;
	public transient boolean needed;
	
	public EventsIDsEntity() {
		
	}
	
	public EventsIDsEntity(long id, long hash, long calendarAndroidID) {
		this.id = id;
		this.hash = hash;
		this.calendarAndroidID = calendarAndroidID;
	}
}
