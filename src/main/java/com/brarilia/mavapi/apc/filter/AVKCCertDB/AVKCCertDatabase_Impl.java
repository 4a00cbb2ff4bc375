package com.brarilia.mavapi.apc.filter.AVKCCertDB;

import app.cert.cache.CertDao;
import app.cert.cache.CertDaoImpl;
import app.cert.cache.CertDbOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class AVKCCertDatabase_Impl extends AVKCCertDatabase {
  public volatile CertDao _certDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The helper is created for schema version 1, the same version declared on @Database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new CertDbOpenHelper(this, 1), "46d97ebc131a935f6d9ca61d78ba474e", "eddb6298bdf7fcaa4ac87e1b0a6563b5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "AVKCCert");
  }

  @Override
  public void clearAllTables() {
    // Room throws here if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AVKCCert`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs only after the transaction has ended, so deleted pages leave the
      // write-ahead log. VACUUM cannot run inside a transaction, so it is skipped while one is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CertDao certDao() {
    // Double-checked locking. _certDao is volatile, so a DAO built under the lock is fully visible
    // to threads that take this path.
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
}
