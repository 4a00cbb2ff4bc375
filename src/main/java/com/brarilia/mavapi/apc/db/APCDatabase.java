/*
 * Room database declaration with the single ApkRecord entity at schema version 2; records are
 * reached through getInstalledApkDao.
 */
package com.brarilia.mavapi.apc.db;

import app.db.ApkRecord;
import app.db.InstalledApkDao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {ApkRecord.class}, version = 2, exportSchema = false)
public abstract class APCDatabase extends RoomDatabase {
    public abstract InstalledApkDao getInstalledApkDao();
}
