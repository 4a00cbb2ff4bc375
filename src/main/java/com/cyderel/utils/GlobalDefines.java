/*
 * Holds app-wide constants: version identifiers, input validation patterns, text encodings and log
 * file naming, plus a few mutable statics such as SAVE_LOGS, which BKLog and the error capture
 * paths check before logging.
 */
package com.cyderel.utils;

public class GlobalDefines {
	
	public final static String APP_REVISION = "0.1";
	
	public final static String APP_VER =  "1";
	public final static String ANDROID_PLATFORM_ID = "2";    

	public final static String MBK_PID_VAL = "13";
	public static String AFFILIATE_VAL =  "cyderel";
	public final static int PASS_MIN_LENGTH_REGISTER = 6;
	public final static int PASS_MIN_LENGTH_LOGIN = 0;
	
	/**
	 * The final domain label must be 2 to 50 letters, so an address ending in digits is rejected.
	 */
	public final static String MAIL_REG_EX  = "^[\\w\\-]+(\\.[\\w\\-]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,50}$";
	/**
	 * Accepts 6 to 14 characters made only of digits, hyphens and spaces, e.g. "555 1234" (8
	 * characters).
	 */
	public final static String PHONE_REG_EX = "^[\\d- ]{6,14}$";
	
	public static final String DIRECTOR_PROFILE_NAME = ".*#[0-9 \\-]+#.*";
	
	public static final String DEFAULT_LOCAL_BACKUP_PATH = "Backups";
	
	public final static int KEY_LENGTH  = 12;
	
	public final static String KEY_MESSAGE_ACTIVATION_LICENSE = "activateLicenseKey";
	
	public final static String LOGIN_REFRESH_DONE = "lg_refresh_done";
	
	/**
	 * Defaults to false, so nothing is logged until some code sets it.
	 */
	public static boolean SAVE_LOGS;
	
	/**
	 * Strings are encoded in this charset before SHA-1 hashing, so the same text as UTF-8 would
	 * give another digest.
	 */
	public final static String FILES_ENCODING = "UTF-16LE";
	public final static String URL_ENCODING = "UTF-8";
	public final static String ISO_8859_1_ENCODING = "ISO-8859-1";
	
	public final static String PROFILE_SEPARATOR = "#";
	
	/* BEGIN LOGGING */
	public final static String LOG_FILE_DATE_REG_EX = "20[0-9][0-9]_(0[1-9]|[1-9]|1[012])_(0[1-9]|[1-9]|[12][0-9]|3[01])_(0[0-9]|[01][0-9]|2[0-3])_([0-5][0-9])_([0-5][0-9])";
	public final static String LOG_FILE_DATE_WITH_EXT_REG_EX = "_20[0-9][0-9]_(0[1-9]|[1-9]|1[012])_(0[1-9]|[1-9]|[12][0-9]|3[01])_(0[0-9]|[01][0-9]|2[0-3])_([0-5][0-9])_([0-5][0-9])\\.txt";
	public final static String LOG_FILE_NAME_REG_EX = "Bullguard_log_.*_20[0-9][0-9]_(0[1-9]|[1-9]|1[012])_(0[1-9]|[1-9]|[12][0-9]|3[01])_(0[0-9]|[01][0-9]|2[0-3])_([0-5][0-9])_([0-5][0-9])\\.txt";
	public final static String LOG_FILE_NAME = "Cyderel_log_";
	/* END LOGGING */
	
	public final static String PHONE_NUMBER_FOR_NO_GSM_DEVICE = "000000000";
	
	public final static boolean TDC_SDK = false;
	public final static String TDC_USER = "tdc";
	public static String TDC_TOKEN = null;
	public static String SDK_MSISDN = null;
}
