/*
 * Implements the certificate database for Room. createOpenHelper wires a SQLite open helper to
 * CertDbOpenHelper, which creates, drops, opens and validates the single `AVKCCert` table. The
 * same table name is used by the invalidation tracker and by clearAllTables. certDao lazily builds
 * one CertDaoImpl per database instance and shares it between threads.
 */
package com.brarilia.mavapi.apc.filter.AVKCCertDB;

import app.cert.cache.CertDao;
import app.cert.cache.CertDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AVKCCertDatabase_Impl extends AVKCCertDatabase {
  /**
   * Volatile so that the double-checked lazy creation in certDao() publishes a fully built
   * instance to other threads without locking on every call.
   */
  public volatile CertDao _certDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the identity hash stored in room_master_table with the expected one.
    // The first string matches the value that createAllTables writes, so a freshly created file
    // passes the check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new CertDbOpenHelper(this, 1), "46d97ebc131a935f6d9ca61d78ba474e", "eddb6298bdf7fcaa4ac87e1b0a6563b5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room configuration builds the actual helper, so the database file name
    // and callbacks come from the builder that created this database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "AVKCCert");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, because deleting and vacuuming can block for a
    // long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside Room's own transaction helpers, so the invalidation tracker sees
      // the change when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AVKCCert`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing the write-ahead log first lets VACUUM reclaim the freed pages. VACUUM fails
      // inside an open transaction, so it is skipped if an outer transaction is still active.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CertDao certDao() {
    // This is double-checked locking: the fast path avoids the lock once the instance exists, and
    // the second check inside the lock stops two threads from each creating one.
    if (_certDao != null) {
      return _certDao;
    } else {
      synchronized(this) {
        if(_certDao == null) {
          _certDao = new CertDaoImpl(this);
        }
        return _certDao;
      }
    }
  }

  public static class CertDbOpenHelper extends RoomOpenHelper.Delegate {
      public final AVKCCertDatabase_Impl database;

      public CertDbOpenHelper(final AVKCCertDatabase_Impl database, final int version) {
          super(version);
          this.database = database;
      }

      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
          // `package_name` is the sole primary key. The two validity flags are NOT NULL integers,
          // and every other column accepts null.
          _db.execSQL(
                  "CREATE TABLE IF NOT EXISTS `AVKCCert` (`package_name` TEXT NOT NULL, `version_code` INTEGER, `install_date` INTEGER, `last_update_date` INTEGER, `valid_zip_aligned` INTEGER NOT NULL, `valid_signatures` INTEGER NOT NULL, `signatures` TEXT, `result` TEXT, `avkccert_version` TEXT, PRIMARY KEY(`package_name`))");
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
          // Fixed row id 42 holds the identity hash that RoomOpenHelper checks on later opens.
          // INSERT OR REPLACE keeps a single row.
          _db.execSQL(
                  "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"46d97ebc131a935f6d9ca61d78ba474e\")");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
          _db.execSQL("DROP TABLE IF EXISTS `AVKCCert`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
          // Forwards creation to any callbacks registered on the database builder. The list may be
          // null when none were added.
          if (database.mCallbacks != null) {
              for (int _i = 0, _size = database.mCallbacks.size(); _i < _size; _i++) {
                  database.mCallbacks.get(_i).onCreate(_db);
              }
          }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
          // The open connection is stored on the database and the invalidation tracker is bound to
          // it before user callbacks run, so callbacks can already query through Room.
          database.mDatabase = _db;
          database.internalInitInvalidationTracker(_db);
          if (database.mCallbacks != null) {
              for (int _i = 0, _size = database.mCallbacks.size(); _i < _size; _i++) {
                  database.mCallbacks.get(_i).onOpen(_db);
              }
          }
      }

      @Override
      public void validateMigration(final SupportSQLiteDatabase _db) {
          // Rebuilds the expected schema, one Column per CREATE TABLE column, so it can be
          // compared with what is actually on disk after a migration.
          final HashMap<String, TableInfo.Column> _columnsAVKCCert = new HashMap<String, TableInfo.Column>(9);
          // The arguments are name, SQL type, NOT NULL flag and primary-key position. Position 1
          // marks `package_name` as the first (and only) key column, and 0 means the column is not
          // part of the key.
          _columnsAVKCCert.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
          _columnsAVKCCert.put("version_code", new TableInfo.Column("version_code", "INTEGER", false, 0));
          _columnsAVKCCert.put("install_date", new TableInfo.Column("install_date", "INTEGER", false, 0));
          _columnsAVKCCert.put("last_update_date", new TableInfo.Column("last_update_date", "INTEGER", false, 0));
          _columnsAVKCCert.put("valid_zip_aligned",
                  new TableInfo.Column("valid_zip_aligned", "INTEGER", true, 0));
          _columnsAVKCCert.put("valid_signatures",
                  new TableInfo.Column("valid_signatures", "INTEGER", true, 0));
          _columnsAVKCCert.put("signatures", new TableInfo.Column("signatures", "TEXT", false, 0));
          _columnsAVKCCert.put("result", new TableInfo.Column("result", "TEXT", false, 0));
          _columnsAVKCCert.put("avkccert_version",
                  new TableInfo.Column("avkccert_version", "TEXT", false, 0));
          final HashSet<TableInfo.ForeignKey> _foreignKeysAVKCCert = new HashSet<TableInfo.ForeignKey>(0);
          final HashSet<TableInfo.Index> _indicesAVKCCert = new HashSet<TableInfo.Index>(0);
          final TableInfo _infoAVKCCert = new TableInfo("AVKCCert", _columnsAVKCCert, _foreignKeysAVKCCert, _indicesAVKCCert);
          final TableInfo _existingAVKCCert = TableInfo.read(_db, "AVKCCert");
          // TableInfo equality compares columns, foreign keys and indices. Any mismatch, such as a
          // nullable `valid_signatures`, aborts the open with both schemas printed.
          if (!_infoAVKCCert.equals(_existingAVKCCert)) {
              throw new IllegalStateException("Migration didn't properly handle AVKCCert(com.brarilia.mavapi.apc.filter.AVKCCertDB.AVKCCertInfo).\n"
                      + " Expected:\n" + _infoAVKCCert + "\n"
                      + " Found:\n" + _existingAVKCCert);
          }
      }
  }
}
