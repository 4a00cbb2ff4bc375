/*
 * Defines the schema of the app's local SQLite database, with create statements for antivirus scan
 * results, detected malware, GPS tracks, SMS white and black lists, received and sent SMS, blocked
 * items and a calls-and-SMS log, plus column-name constants for several of these tables. The
 * Android open helper calls onCreate when the database file does not exist yet and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. The callsandsms table takes its column names
 * from LogsContract.CallsAndSms.Columns, so that table's schema follows the contract.
 */
package com.cyderel.mobile.mobilesecurity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class BGSQLiteOpenHelper extends SQLiteOpenHelper {

	static {
		Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The first placeholder takes the table name and the next nine take the columns in argument
	 * order, so the SQL types depend on position: _ID is the integer key, caller info, caller
	 * number and date are TEXT, android id is INTEGER, direction is TEXT, blocked is INTEGER,
	 * content is TEXT and call-or-SMS is INTEGER. Swapping two arguments would silently swap their
	 * types.
	 */
	public static final String TABLE_LOGS_CALLS_AND_SMS_CREATE = String.format(
			"create table IF NOT EXISTS  %s ( %s integer PRIMARY KEY autoincrement,%s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER);",
			"callsandsms",
			LogsContract.CallsAndSms.Columns._ID,
			LogsContract.CallsAndSms.Columns.CALLER_INFO,
			LogsContract.CallsAndSms.Columns.CALLER_NUMBER,
			LogsContract.CallsAndSms.Columns.DATE,
			LogsContract.CallsAndSms.Columns.ANDROID_ID,
			LogsContract.CallsAndSms.Columns.DIRECTION,
			LogsContract.CallsAndSms.Columns.BLOCKED,
			LogsContract.CallsAndSms.Columns.CONTENT,
			LogsContract.CallsAndSms.Columns.CALL_OR_SMS);

	public final static String DATABASE_NAME = "bg_misa_2013";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version on the next
	 * open, so each schema change needs a matching oldVersion-guarded step there.
	 */
	public final static int DATABASE_VERSION  = 27;
	/**
	 * No key column is declared here, so SQLite's implicit rowid is the only row identifier.
	 */
	public static final String TABLE_SCAN_DETAILS_CREATE = "create table if not exists antivirus_scan_details (date date, path text not null, malware text, type integer);";
	public static final String TABLE_SCAN_LIST_CREATE = "create table if not exists antivirus_scan_list ( _id integer primary key autoincrement, date date, scan_type integer not null, files_number integer not null, malware_number integer not null, cleans_number not null );";
	/**
	 * filename is UNIQUE, so inserting the same file name twice fails with a constraint error
	 * unless the insert asks for a conflict strategy.
	 */
	public static final String TABLE_MAL_CREATE = "create table if not exists antivirus_malware (filename text not null unique, malware text not null, type integer not null, installed boolean not null );";
	public static final String TABLE_GPS_CREATE = "create table if not exists gps_locations_list (date date, trackid integer, latitude double, longitude double, provider text, accuracy float)";
	
 
	public static final String COLUMN_ID_SCAN_LIST = "_id";
	public static final String COLUMN_DATE_SCAN_LIST = "date";
	public static final String COLUMN_SCANTYPE_SCAN_LIST = "scan_type";
	public static final String COLUMN_FILES_NUMBER_SCAN_LIST = "files_number";
	public static final String COLUMN_MAL_NUMBER_SCAN_LIST = "malware_number";
	public static final String COLUMN_CLEANS_NUMBER_SCAN_LIST = "cleans_number";
	
	public static final String COLUMN_ID_SCAN_DETAILS = "_id";
	public static final String COLUMN_DATE_SCAN_DETAILS = "date";
	public static final String COLUMN_PATH_SCAN_DETAILS = "path";
	public static final String COLUMN_MALWARE_SCAN_DETAILS = "malware";
	public static final String COLUMN_TYPE_SCAN_DETAILS = "type";
	
	public static final String COLUMN_ID_MAL = "_id";
	public static final String COLUMN_FILENAME_MAL = "filename";
	public static final String COLUMN_MAL_MAL= "malware";
	public static final String COLUMN_TYPE_MAL= "type";
	public static final String COLUMN_INSTALLED_MAL= "installed";

	//GPS table names
	public static final String COLUMN_GPS_DATE = "date";
	public static final String COLUMN_GPS_TRACKID = "trackid";
	public static final String COLUMN_GPS_LATITUDE = "latitude";
	public static final String COLUMN_GPS_LONGITUDE = "longitude";
	public static final String COLUMN_GPS_PROVIDER = "provider";
	public static final String COLUMN_GPS_ACCURACY = "accuracy";

	/**
	 * Sender is UNIQUE in both list tables, so a number can appear at most once per list.
	 */
	public static final String TABLE_SMS_WHITELIST_CREATE = "create table if not exists WhiteList (_id integer PRIMARY KEY autoincrement, Sender text NOT NULL UNIQUE, reason text, Date text);";
	public static final String TABLE_SMS_BLACKLIST_CREATE = "create table if not exists BlackList (_id integer PRIMARY KEY autoincrement, Sender text NOT NULL UNIQUE, blockcall integer, blocksms integer, incomming integer, outgoing integer, name text, reason text, date TEXT, blockedbypac integer, blockedbysf integer);";
	public static final String TABLE_SMS_RECEIVED_CREATE = "create table if not exists SMS_Received (Sender text not null, Body TEXT, Type TEXT ,Date TEXT ); ";
	/**
	 * ON CONFLICT IGNORE drops a new row with the same SentTo and Body as an existing one, keeping
	 * the first row and its Date.
	 */
	public static final String TABLE_SMS_SENT_CREATE = "CREATE  TABLE IF  NOT  EXISTS SMS_Sent ( SentTo text not null, Body TEXT not null, Date TEXT , UNIQUE(SentTo,Body) ON CONFLICT IGNORE);";
	public static final String TABLE_BLOCKED_CREATE = "create table if not exists " +
			"Blocked (_id integer PRIMARY KEY autoincrement, Sender text NOT NULL, callorsms integer, name text, body text," +
			"reason text, date integer, Direction text);";

	/**
	 * Opens the fixed database name at the current version.
	 */
	public BGSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Allows another name, cursor factory or version, which the framework then compares with the
	 * version stored in that file.
	 */
	public BGSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is dropped before it is created, so running this on an existing database
		// rebuilds it empty. antivirus_malware, SMS_Received and SMS_Sent have no drop here and
		// keep existing rows because their statements use IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS antivirus_scan_details"); 
		db.execSQL("DROP TABLE IF EXISTS antivirus_scan_list");
		db.execSQL("DROP TABLE IF EXISTS antivirus_installed_mals");
		db.execSQL("DROP TABLE IF EXISTS gps_locations_list");

		db.execSQL(TABLE_SCAN_DETAILS_CREATE);
		db.execSQL(TABLE_SCAN_LIST_CREATE);
		db.execSQL(TABLE_MAL_CREATE);
		db.execSQL(TABLE_GPS_CREATE);
		db.execSQL("DROP TABLE IF EXISTS WhiteList");
		db.execSQL(TABLE_SMS_WHITELIST_CREATE);
		db.execSQL("DROP TABLE IF EXISTS BlackList");
		db.execSQL(TABLE_SMS_BLACKLIST_CREATE);
		db.execSQL(TABLE_SMS_RECEIVED_CREATE);
		db.execSQL(TABLE_SMS_SENT_CREATE);
		db.execSQL("DROP TABLE IF EXISTS Blocked");
		db.execSQL(TABLE_BLOCKED_CREATE);

		db.execSQL("DROP TABLE IF EXISTS callsandsms");
		db.execSQL(TABLE_LOGS_CALLS_AND_SMS_CREATE);
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are cumulative: a database at version 25 runs both ALTERs in order, one at 26
		// runs only the second, and one at 27 runs neither. Fresh installs never reach this,
		// because the create statements already contain both columns.
		if(oldVersion < 26) {
			db.execSQL("ALTER TABLE callsandsms ADD COLUMN "+ LogsContract.CallsAndSms.Columns.ANDROID_ID + " integer ;");
		}
		if(oldVersion < 27) {
			db.execSQL("ALTER TABLE Blocked ADD COLUMN Direction text ;");
		}
		
		
	}


}
