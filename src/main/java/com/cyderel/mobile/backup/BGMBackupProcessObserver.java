/*
 * Callback for a backup process: asked whether to reschedule, and told each typed event with a
 * detail value.
 */
package com.cyderel.mobile.backup;

public interface BGMBackupProcessObserver {
	
	public final static int NO_ADDITIONAL_DETAILS = -1;
	
	public boolean shouldReschedule();
	public void notifyEvent(BGMBackupEventType eventType, BkItemsType itemType, long addDetail);

}
