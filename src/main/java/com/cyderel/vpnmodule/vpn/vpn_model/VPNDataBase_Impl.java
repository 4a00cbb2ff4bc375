/*
 * Defines the Room database that holds network_entity_table at schema version 1. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, validates and opens the schema, and passes
 * these lifecycle events on to any registered callbacks. createInvalidationTracker tells Room
 * which table to watch so that LiveData queries refresh. clearAllTables empties the table, and
 * networkEntitiesDao lazily creates one shared DAO.
 */
package com.cyderel.vpnmodule.vpn.vpn_model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class VPNDataBase_Impl extends VPNDataBase {
  /**
   * Volatile so that a DAO published by one thread is seen fully built by the unsynchronized check
   * in networkEntitiesDao.
   */
  public volatile NetworkEntitiesDao _networkEntitiesDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must match the TableInfo built in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `network_entity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interfaceName` TEXT NOT NULL, `connectTime` INTEGER NOT NULL, `disconnectTime` INTEGER NOT NULL, `protectionLevelString` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the same string that is passed as the first string argument to RoomOpenHelper
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f37dbc6e366ca5a0854c2c4fd300d30e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table with all its rows, then tells each callback through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `network_entity_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so queries made
        // by a callback find an initialized database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected layout: id is the only primary-key column (position 1), all five
        // columns are NOT NULL with no default, and there are no foreign keys or indices. Any
        // difference from the table read from disk returns an invalid result whose message lists
        // both the expected and the found layout.
        final HashMap<String, TableInfo.Column> _columnsNetworkEntityTable = new HashMap<String, TableInfo.Column>(5);
        _columnsNetworkEntityTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkEntityTable.put("interfaceName", new TableInfo.Column("interfaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkEntityTable.put("connectTime", new TableInfo.Column("connectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkEntityTable.put("disconnectTime", new TableInfo.Column("disconnectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkEntityTable.put("protectionLevelString", new TableInfo.Column("protectionLevelString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkEntityTable = new TableInfo("network_entity_table", _columnsNetworkEntityTable, _foreignKeysNetworkEntityTable, _indicesNetworkEntityTable);
        final TableInfo _existingNetworkEntityTable = TableInfo.read(_db, "network_entity_table");
        if (! _infoNetworkEntityTable.equals(_existingNetworkEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "network_entity_table(com.cyderel.vpnmodule.vpn.vpn_model.NetworkEntity).\n"
                  + " Expected:\n" + _infoNetworkEntityTable + "\n"
                  + " Found:\n" + _existingNetworkEntityTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f37dbc6e366ca5a0854c2c4fd300d30e", "0797170e92aa222e0cfcffd47fa4f07c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // With no shadow or view tables, network_entity_table is the only table tracked.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "network_entity_table");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. Rows are deleted inside a transaction. Afterwards a full WAL
    // checkpoint is forced, and VACUUM, which SQLite refuses inside a transaction, runs only if no
    // outer transaction is still open.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `network_entity_table`");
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
  public NetworkEntitiesDao networkEntitiesDao() {
    // Double-checked locking: the first check avoids taking the lock once the DAO exists, and the
    // second check inside synchronized stops two threads from each building one.
    if (_networkEntitiesDao != null) {
      return _networkEntitiesDao;
    } else {
      synchronized(this) {
        if(_networkEntitiesDao == null) {
          _networkEntitiesDao = new NetworkEntitiesDao_Impl(this);
        }
        return _networkEntitiesDao;
      }
    }
  }
}
