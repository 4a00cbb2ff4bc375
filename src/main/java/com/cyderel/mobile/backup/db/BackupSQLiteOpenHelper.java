/*
 * Creates the bg_backup SQLite file with the calendars, events, contacts, sms and BACKUP_INDICES
 * tables. onCreate drops each table if it exists and then creates it. onUpgrade just calls
 * onCreate and ignores both version numbers. The create statements are built with String.format
 * from BackupContract column names, and the arguments fill the placeholders in order.
 */
package com.cyderel.mobile.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BackupSQLiteOpenHelper extends SQLiteOpenHelper {
    
    public static final String DATABASE_NAME = "bg_backup";
    /**
     * Increasing this runs onUpgrade, which drops and recreates all five tables and discards their
     * rows.
     */
    public static final int DATABASE_VERSION = 12;

    /**
     * Has no primary key or unique constraint, so rows with the same lookupid are all kept.
     * BackupDBManager.insertIndices writes its four columns.
     */
    public static final String TABLE_BACKUP_INDICES = "create table if not exists BACKUP_INDICES("
    		+ "lookupid text not null, "
    		+ "hash integer, "
    		+ "server_id text, "
    		+ "server_version integer);";
    
    /**
     * Expands to contacts (_id integer PRIMARY KEY autoincrement, android_id INTEGER, server_id
     * TEXT, device_server_id TEXT, hash INTEGER, version INTEGER, lookup_id TEXT).
     */
    public static final String TABLE_BACKUP_CONTACTS_CREATE = String.format(
    		"create table IF NOT EXISTS  %s ( %s  integer PRIMARY KEY autoincrement," +
    		"%s INTEGER, %s TEXT,  %s TEXT, %s INTEGER, %s INTEGER, %s TEXT);",
            BackupContract.BkContacts.TABLE_NAME,
            BackupContract.BkContacts.Columns._ID, BackupContract.BkContacts.Columns.ANDROID_ID,
            BackupContract.BkContacts.Columns.SERVER_ID, BackupContract.BkContacts.Columns.DEVICE_SERVER_ID,
            BackupContract.BkContacts.Columns.HASH, BackupContract.BkContacts.Columns.VERSION, BackupContract.BkContacts.Columns.LOOKUP_ID);
    /**
     * Expands to calendars (android_id INTEGER PRIMARY KEY, server_id TEXT, hash INTEGER, version
     * INTEGER). The table has no _id column, and android_id is the rowid alias.
     */
    public static final String TABLE_BACKUP_CALENDARS_CREATE = String.format(
    		"create table IF NOT EXISTS  %s ( %s INTEGER PRIMARY KEY, " +
    		"%s TEXT, %s INTEGER, %s INTEGER);",
            BackupContract.BkCalendars.TABLE_NAME,
    		BackupContract.BkCalendars.Columns.ANDROID_ID,
            BackupContract.BkCalendars.Columns.SERVER_ID, BackupContract.BkCalendars.Columns.HASH,
            BackupContract.BkCalendars.Columns.VERSION);
    /**
     * Uses the BkCalendars constants, whose values equal the BkEvents ones. It gives events
     * (android_id INTEGER PRIMARY KEY, server_id TEXT, hash INTEGER, version INTEGER,
     * calendar_android_id INTEGER, calendar_server_id TEXT).
     */
    public static final String TABLE_BACKUP_EVENTS_CREATE = String.format(
    		"create table IF NOT EXISTS  %s ( %s INTEGER PRIMARY KEY , " +
    		"%s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT);",
            BackupContract.BkEvents.TABLE_NAME,
    		BackupContract.BkCalendars.Columns.ANDROID_ID,
            BackupContract.BkCalendars.Columns.SERVER_ID, BackupContract.BkCalendars.Columns.HASH,
            BackupContract.BkCalendars.Columns.VERSION, BackupContract.BkEvents.Columns.CALENDAR_ANDROID_ID,
            BackupContract.BkEvents.Columns.CALENDAR_SERVER_ID);
    
    /**
     * Expands to sms (_id integer PRIMARY KEY autoincrement, android_id INTEGER, server_id TEXT,
     * hash INTEGER, version INTEGER), again using BkCalendars names whose values equal the BkSMS
     * ones.
     */
    public static final String TABLE_BACKUP_SMS_CREATE = String.format(
    		"create table IF NOT EXISTS  %s ( %s  integer PRIMARY KEY autoincrement," +
    		"%s INTEGER, %s TEXT, %s INTEGER, %s INTEGER);",
            BackupContract.BkSMS.TABLE_NAME,
            BackupContract.BkCalendars.Columns._ID,
            BackupContract.BkCalendars.Columns.ANDROID_ID, BackupContract.BkCalendars.Columns.SERVER_ID,  BackupContract.BkCalendars.Columns.HASH,
            BackupContract.BkCalendars.Columns.VERSION);
    
    

    public BackupSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS "+BackupContract.BkCalendars.TABLE_NAME);
        database.execSQL(TABLE_BACKUP_CALENDARS_CREATE);
        database.execSQL("DROP TABLE IF EXISTS "+BackupContract.BkEvents.TABLE_NAME);
        database.execSQL(TABLE_BACKUP_EVENTS_CREATE);
        database.execSQL("DROP TABLE IF EXISTS "+BackupContract.BkContacts.TABLE_NAME);
        database.execSQL(TABLE_BACKUP_CONTACTS_CREATE);
        database.execSQL("DROP TABLE IF EXISTS "+BackupContract.BkSMS.TABLE_NAME);
        database.execSQL(TABLE_BACKUP_SMS_CREATE);
        database.execSQL("DROP TABLE IF EXISTS BACKUP_INDICES");
        database.execSQL(TABLE_BACKUP_INDICES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only an older file version comes here. A file whose version is above DATABASE_VERSION
        // goes to SQLiteOpenHelper's default onDowngrade, which throws.
        onCreate(database);
    }

    /**
     * Lets a caller choose another file name, cursor factory or version; the tables and the
     * onCreate and onUpgrade behaviour stay the same.
     */
    public BackupSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
