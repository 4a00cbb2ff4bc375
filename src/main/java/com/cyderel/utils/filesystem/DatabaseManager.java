package com.cyderel.utils.filesystem;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "Logs.db", which holds the single EventLog table. Any change of DATABASE_VERSION, up or
 * down, drops that table and recreates it, so every stored event is lost.
 */
public class DatabaseManager extends SQLiteOpenHelper
{
	// If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Logs.db";
    
    
    // create table sql query
    private static final String CREATE_TABLE_QUERY =
        "CREATE TABLE " + EventsLogTable.TABLE_NAME + " (" +
        EventsLogTable._ID + " INTEGER PRIMARY KEY," +
        EventsLogTable.LOG_TEXT + " TEXT," +
        EventsLogTable.DATE + " INTEGER" + "," +
        EventsLogTable.TYPE + " INTEGER" + 
        " )";
    
    // Delete table sql query
    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + EventsLogTable.TABLE_NAME;
    
    
       
    
    public DatabaseManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_QUERY);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // the upgrade policy is to simply discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Recreate the table right after dropping it, so the helper never hands out a database
        // without EventLog.
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path, so opening with a lower version
        // empties the table instead of throwing as the SQLiteOpenHelper default would.
        onUpgrade(db, oldVersion, newVersion);
    }
}
