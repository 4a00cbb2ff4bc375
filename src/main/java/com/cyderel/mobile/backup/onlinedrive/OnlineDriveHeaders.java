/*
 * Names of custom HTTP headers used with the backup service, all sharing one prefix and split into
 * two groups by a blank line.
 */
package com.cyderel.mobile.backup.onlinedrive;

public class OnlineDriveHeaders
{
	public final static String BG_USAGE		= "CydeRel-Usage";
	public final static String BG_QUOTA		= "CydeRel-Quota";
	public final static String BG_RESULT	= "CydeRel-Result"; 
	
	/**
	 * The second group carries client, account, session and chunk details, with password and
	 * session values sent under hash header names.
	 */
	public final static String BG_AFFILIATE 	   = "CydeRel-Affiliate";
	public final static String BG_CHUNK_HASH 	   = "CydeRel-ChunkHash";
	public final static String BG_CHUNK_SIZE 	   = "CydeRel-ChunkSize";
	public final static String BG_CLIENT           = "CydeRel-Client";
	public final static String BG_PASSWORD_HASH    = "CydeRel-PasswordHash";
    public final static String BG_SERVER_ID        = "CydeRel-ServerIdentifier";
    public final static String BG_SESSION_HASH     = "CydeRel-SessionHash";
    public final static String BG_USERNAME         = "CydeRel-UserName";
}
