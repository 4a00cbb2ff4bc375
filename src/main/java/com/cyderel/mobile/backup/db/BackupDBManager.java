/*
 * Writes index rows straight into BACKUP_INDICES, outside the content provider, so no change
 * notification is sent. The database handle is static and shared by every instance, so open() must
 * run before insertIndices or isOpen.
 */
package com.cyderel.mobile.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public class BackupDBManager {
	public BackupSQLiteOpenHelper dbHelper;
	
	 public static SQLiteDatabase database;
	 
	 /**
	  * Returns the new rowid, or -1 if the insert failed.
	  */
	 public static long insertIndices(String lookupid,long hash,String server_id,int server_version) {
			ContentValues values = new ContentValues();
			values.put("lookupid", lookupid);
		    values.put("hash", hash);
			values.put("server_id", server_id);
			values.put("server_version", server_version);
			return database.insert("BACKUP_INDICES", null, values);
		}
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public BackupDBManager(Context context) {
		dbHelper = new BackupSQLiteOpenHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	public boolean isOpen(){
		return database.isOpen();
	}
}
