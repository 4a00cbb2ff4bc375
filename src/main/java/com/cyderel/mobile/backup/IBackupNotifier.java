package com.cyderel.mobile.backup;

/**
 * Allows for a refresh of an object to occur during the backup operation
 */
public interface IBackupNotifier {

	/*
	 * Notify an object from the outside that a change in state has occurred
	 */	
	public void onRefresh();
}
