/*
 * Declares the relative folder and file names used for backups, logs, temporary data and online
 * storage; as interface fields they are implicitly public, static and final. Nested interfaces
 * group the folder and index XML names for contacts, MMS and media types.
 */
package com.cyderel.utils;

public interface StoragePathnames {
	public final static String CYDEREL_FOLDER = "cyderel_backup";
	/**
	 * Holds the same value as ROOT_FOLDER.
	 */
	public final static String CYDEREL_ROOT     = "data";
	
	public final static String ROOT_FOLDER = "data";
	public final static String MAIN_LOGS_FOLDER = "logs";
	public final static String LOG_FILE = "cyderel.txt";
	public final static String TEMP_FOLDER = "temp";
	/**
	 * Built with concat calls, so it is not a compile-time constant and is set when the interface
	 * initializes; its value is "data/temp".
	 */
	public final static String CYDEREL_TEMP_ROOT = ROOT_FOLDER.concat("/").concat(TEMP_FOLDER);
	
	public final static String BACKUP_FOLDER = "backup";
	public final static String PROFILES_FOLDER = "profiles";
	public final static String TEMP_PROFILES_FOLDER = "profiles_temp";
	
	public interface ContactsPathNames {
		public final static String MAIN_BACKUP_FOLDER = "contacts";
		/**
		 * Contacts from the device and from the SIM are stored in separate XML files.
		 */
		public final static String XML = "contacts.xml";
		public final static String SIM_XML = "contactssim.xml";
	}
	
	public interface MmsPathNames {
		public final static String MAIN_BACKUP_FOLDER = "mms";
		public final static String XML = "mms.xml";
	}
	
	public interface MediaPathnames {
		
		public final static String VIDEO_BACKUP_FOLDER = "video";
		public final static String IMAGE_BACKUP_FOLDER = "pictures";
		public final static String MUSIC_BACKUP_FOLDER = "music";
		public final static String RINGTONE_BACKUP_FOLDER = "tones";
		
		public final static String VIDEO_XML = "video.xml";
		public final static String IMAGE_XML = "images.xml";
		public final static String MUSIC_XML = "audio.xml";
		public final static String RINGTONE_XML = "rings.xml";
	}
	
	public final static String BK_FILES_LOCATION = "files";
	public final static String CALENDAR_STORAGE = "calendarsbackup.xml";
	public final static String USER_SETTINGS_STORAGE = "usersettingsbackup.xml";
	public final static String SMS_STORAGE = "sms.xml";
	public final static String UPLOADED_FROM_DEVICE = "UploadedFromDevice";
	public final static String DOWNLOADED_FROM_ONLINE = "DownloadedFromOnline";
	public final static String RESTORE_FOLDER = "restore";
	public final static String RESTORE_FILES_PATH = "restoredFiles";
	public final static String DEFAULT_BACKUP = "default" ;
	
	public final static String DEFAULT_ONLINE_PATH = "Online Drive";
	public final static String ONLINE_PROFILE_ROOT = "Mobile";
	/**
	 * Evaluates to "/Mobile/UploadedFromDevice", a path rooted at "/" unlike the relative local
	 * names above.
	 */
	public final static String UPLOADED_FROM_DEVICE_PATH = "/".concat(ONLINE_PROFILE_ROOT)
				.concat("/").concat(UPLOADED_FROM_DEVICE);
	
	public final static String UPDATE = "update";
}
