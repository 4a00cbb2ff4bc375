/*
 * Endpoint parts for the online drive service: one full control base URL, server suffixes that
 * follow a host name placed after OD_HTTPS, and script paths.
 */
package com.cyderel.mobile.backup.onlinedrive;

public class OnlineDriveURL
{
	final public static String OD_HTTPS 		= "https://";
	final public static String OD_BACKUP_CTRL 	= "https://backup1.backup-service.example/70b";	
	/**
	 * Two suffixes differ only in the final path segment, so the same script paths can be used
	 * against either one.
	 */
	final public static String OD_BACKUP_SRV 	= ".backup-service.example/70b";
	final public static String OD_BACKUP_SRV_80 = ".backup-service.example/80a";
	/**
	 * Each script path begins with "/" so it appends directly to any base above, none of which
	 * ends with a slash.
	 */
	final public static String OD_UPLOAD_CHUNK	= "/filePutChunk.php";
	final public static String OD_DOWNLOAD_CHUNK= "/fileGetChunk.php";
	final public static String OD_AUTH			= "/auth.php";
	final public static String OD_FILE_REMOVE	= "/fileRemove.php";
	final public static String OD_FOLDER_CREATE	= "/folderCreate.php";
	final public static String OD_FOLDER_REMOVE	= "/folderRemove.php";
	final public static String OD_PATH_INFO		= "/pathGetInfo.php";
	final public static String OD_GET_QUOTA		= "/getQuota.php";
	final public static String OD_GET_SERVER	= "/getServer.php";
	final public static String OD_FOLDER_LIST	= "/folderList.php";
	final public static String OD_FILE_MOVE		= "/fileMove.php";
	final public static String OD_FOLDER_MOVE	= "/folderMove.php";
	final public static String OD_FILE_SETMODIFY= "/fileSetModify.php";
}
