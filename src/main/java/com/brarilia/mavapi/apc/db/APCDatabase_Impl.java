/*
 * Room database implementation for the single installed_apk_info table, handing out one
 * InstalledApkDao and wiring schema creation and open callbacks. createOpenHelper gives
 * RoomOpenHelper a DatabaseCallback that creates the table and the identity-hash row, and
 * RoomOpenHelper checks that row on each open. onOpen then stores the database and starts
 * invalidation tracking before user callbacks run.
 */
package com.brarilia.mavapi.apc.db;

import app.db.InstalledApkDao;
import app.db.InstalledApkDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class APCDatabase_Impl extends APCDatabase {
  public volatile InstalledApkDao _installedApkDao;

  @Override
  public void clearAllTables() {
    // Must not run on the main thread. The delete runs in a transaction, and the checkpoint and
    // VACUUM come after endTransaction because SQLite refuses VACUUM inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `installed_apk_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two hash strings are what RoomOpenHelper compares with room_master_table on open to
    // detect a stored schema that differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new DatabaseCallback(this , 2), "878124d0a97982953d215b0eb16fc657", "24ac00e3d30d9f8ec918f466972dbf9b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "installed_apk_info");
  }

  @Override
  public InstalledApkDao getInstalledApkDao() {
    // Double-checked locking: the volatile field lets later calls skip synchronization, and the
    // recheck inside the lock keeps one DAO per database.
    if (_installedApkDao != null) {
      return _installedApkDao;
    } else {
      synchronized(this) {
        if(_installedApkDao == null) {
          _installedApkDao = new InstalledApkDaoImpl(this);
        }
        return _installedApkDao;
      }
    }
  }

  /**
   * Schema delegate for installed_apk_info. It lives here because it reaches RoomDatabase members
   * that only subclasses may use.
   */
  static class DatabaseCallback extends RoomOpenHelper.Delegate {
    final APCDatabase_Impl database;

    DatabaseCallback(APCDatabase_Impl database, int version) {
      super(version);
      this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
      // Table SQL comes from InstalledApkDaoImpl; the identity hash written below must equal the
      // one given to RoomOpenHelper, or the next open reports a mismatch.
      _db.execSQL(InstalledApkDaoImpl.CREATE_TABLE);
      _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '878124d0a97982953d215b0eb16fc657')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
      _db.execSQL("DROP TABLE IF EXISTS `installed_apk_info`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
      if (database.mCallbacks != null) {
        for (RoomDatabase.Callback callback : database.mCallbacks) callback.onCreate(_db);
      }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
      // Set first so that invalidation tracking and the user onOpen callbacks all work against
      // this opened database.
      database.mDatabase = _db;
      database.internalInitInvalidationTracker(_db);
      if (database.mCallbacks != null) {
        for (RoomDatabase.Callback callback : database.mCallbacks) callback.onOpen(_db);
      }
    }
  }
}
