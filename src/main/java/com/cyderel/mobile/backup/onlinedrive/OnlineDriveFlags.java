/*
 * Request flag values, each a distinct power of two.
 */
package com.cyderel.mobile.backup.onlinedrive;

public class OnlineDriveFlags
{
	public final static int ODGPI_GETTIMESTAMP = 2;
	
	public final static int ODLD_WANTHASHES = 4;
	/**
	 * OnlineDrive sends this on every listing call.
	 */
	public final static int ODLD_WANTTIMESTAMPS = 8;
}
