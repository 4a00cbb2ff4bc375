/*
 * Holds one calendar's sync data: an id, a hash, the server resource id and server version; needed
 * is transient, so serialization skips it.
 */
package com.cyderel.mobile.backup.calendar;

import com.cyderel.mobile.backup.BackupIDEntity;

public class CalendarIDsEntity extends BackupIDEntity {

	public long id;
	public long hash;
	public String serverResID;
	public int server_version;
	public transient boolean needed;
	
	public CalendarIDsEntity() {
		
	}
	
	public CalendarIDsEntity(long id, String androidID, String serverResID, long hash) {
		this.id = id;
		this.hash = hash;
	}
}
