/*
 * Implements the antivirus module's Room database. It creates five tables, checks their layout
 * against the expected schema when the file is opened, and hands out one lazily built DAO of each
 * type. Room calls createOpenHelper with its configuration. The RoomOpenHelper delegate builds the
 * tables on a fresh file and drops them on destructive migration. On open, it records the database
 * and starts invalidation tracking before notifying registered callbacks.
 * createInvalidationTracker lists the same five table names, so observers hear about writes to
 * them. clearAllTables empties those tables in one transaction and then compacts the file.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.example.magesticreader.framework.db.AntivirusLogsDao;
import com.example.magesticreader.framework.db.AntivirusLogsDao_Impl;
import com.example.magesticreader.framework.db.AntivirusStatisticsDao;
import com.example.magesticreader.framework.db.AntivirusStatisticsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AntivirusRoomDataBase_Impl extends AntivirusRoomDataBase {
  // volatile lets the unsynchronised null check in each accessor see a DAO fully built by another
  // thread; the same holds for the three fields below.
  public volatile InfectedFilesDao infectedFilesDaoInstance;

  public volatile AntivirusStatisticsDao antivirusStatisticsDaoInstance;

  public volatile AntivirusLogsDao antivirusLogsDaoInstance;

  public volatile AntivirusStateDao antivirusStateDaoInstance;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The first hash passed at the end of this call must equal
    // the one written into room_master_table in createAllTables. Room compares the stored value
    // with it on open to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // filename is the sole primary key, so each file has at most one row; all nine columns are
        // NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `infected` (`isFile` INTEGER NOT NULL, `scanType` TEXT NOT NULL, `date` TEXT NOT NULL, `filename` TEXT NOT NULL, `malware` INTEGER NOT NULL, `criticality` TEXT NOT NULL, `malwareName` TEXT NOT NULL, `malwareType` TEXT NOT NULL, `detection` TEXT NOT NULL, PRIMARY KEY(`filename`))");
        // AUTOINCREMENT makes SQLite assign a new, never reused key when none is supplied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `statistics` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numberOfInfectedFiles` INTEGER NOT NULL)");
        // The composite key (date, text) allows the same text at different dates but stores each
        // date-text pair once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `antivirus_logs` (`date` TEXT NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`date`, `text`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `antivirusStateTable` (`id` INTEGER NOT NULL, `status` TEXT NOT NULL, `percentage` INTEGER NOT NULL, `message` TEXT NOT NULL, `numberOfThreats` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `antivirusHeuristicTable` (`id` INTEGER NOT NULL, `scanAllMillis` INTEGER NOT NULL, `scanSdCardMillis` INTEGER NOT NULL, `timeSinceLastScan` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash is the value Room checks against the hash given to RoomOpenHelper
        // when the database is next opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b7f9152b04efaa9d26b63c098caeb83')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five app tables are dropped; room_master_table is kept, and registered
        // callbacks are then told of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `infected`");
        _db.execSQL("DROP TABLE IF EXISTS `statistics`");
        _db.execSQL("DROP TABLE IF EXISTS `antivirus_logs`");
        _db.execSQL("DROP TABLE IF EXISTS `antivirusStateTable`");
        _db.execSQL("DROP TABLE IF EXISTS `antivirusHeuristicTable`");
        // mCallbacks is null when no callbacks were registered; the size is read once before
        // iterating by index.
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
        // mDatabase is set before the invalidation tracker and the callbacks run, so both see the
        // open database.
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
        // Removes Room's full-text-search sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in turn (infected, statistics, antivirus_logs, antivirusStateTable,
      // antivirusHeuristicTable), this builds the expected TableInfo, reads the actual one with
      // TableInfo.read and compares them. The first mismatch returns a failed result carrying both
      // descriptions.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null flag, 1-based position in the primary key
        // (0 when not part of it), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsInfected = new HashMap<String, TableInfo.Column>(9);
        _columnsInfected.put("isFile", new TableInfo.Column("isFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("scanType", new TableInfo.Column("scanType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks filename as the only primary-key column, matching PRIMARY
        // KEY(`filename`) above.
        _columnsInfected.put("filename", new TableInfo.Column("filename", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("malware", new TableInfo.Column("malware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("criticality", new TableInfo.Column("criticality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("malwareName", new TableInfo.Column("malwareName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("malwareType", new TableInfo.Column("malwareType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfected.put("detection", new TableInfo.Column("detection", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets: the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfected = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfected = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfected = new TableInfo("infected", _columnsInfected, _foreignKeysInfected, _indicesInfected);
        final TableInfo _existingInfected = TableInfo.read(_db, "infected");
        if (! _infoInfected.equals(_existingInfected)) {
          return new RoomOpenHelper.ValidationResult(false, "infected(com.cyderel.antivirusmodule.framework.local_datasource.db.InfectedFileEntity).\n"
                  + " Expected:\n" + _infoInfected + "\n"
                  + " Found:\n" + _existingInfected);
        }
        final HashMap<String, TableInfo.Column> _columnsStatistics = new HashMap<String, TableInfo.Column>(2);
        // key is the table's only primary-key column, at position 1.
        _columnsStatistics.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatistics.put("numberOfInfectedFiles", new TableInfo.Column("numberOfInfectedFiles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatistics = new TableInfo("statistics", _columnsStatistics, _foreignKeysStatistics, _indicesStatistics);
        final TableInfo _existingStatistics = TableInfo.read(_db, "statistics");
        if (! _infoStatistics.equals(_existingStatistics)) {
          return new RoomOpenHelper.ValidationResult(false, "statistics(com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusStatisticsEntity).\n"
                  + " Expected:\n" + _infoStatistics + "\n"
                  + " Found:\n" + _existingStatistics);
        }
        final HashMap<String, TableInfo.Column> _columnsAntivirusLogs = new HashMap<String, TableInfo.Column>(2);
        // Positions 1 and 2 follow the order date, text of the PRIMARY KEY clause in
        // createAllTables.
        _columnsAntivirusLogs.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusLogs.put("text", new TableInfo.Column("text", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAntivirusLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAntivirusLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAntivirusLogs = new TableInfo("antivirus_logs", _columnsAntivirusLogs, _foreignKeysAntivirusLogs, _indicesAntivirusLogs);
        final TableInfo _existingAntivirusLogs = TableInfo.read(_db, "antivirus_logs");
        if (! _infoAntivirusLogs.equals(_existingAntivirusLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "antivirus_logs(com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusLogEntity).\n"
                  + " Expected:\n" + _infoAntivirusLogs + "\n"
                  + " Found:\n" + _existingAntivirusLogs);
        }
        final HashMap<String, TableInfo.Column> _columnsAntivirusStateTable = new HashMap<String, TableInfo.Column>(5);
        // id is the primary key of the state table; the heuristic table below uses the same layout
        // for its id.
        _columnsAntivirusStateTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusStateTable.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusStateTable.put("percentage", new TableInfo.Column("percentage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusStateTable.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusStateTable.put("numberOfThreats", new TableInfo.Column("numberOfThreats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAntivirusStateTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAntivirusStateTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAntivirusStateTable = new TableInfo("antivirusStateTable", _columnsAntivirusStateTable, _foreignKeysAntivirusStateTable, _indicesAntivirusStateTable);
        final TableInfo _existingAntivirusStateTable = TableInfo.read(_db, "antivirusStateTable");
        if (! _infoAntivirusStateTable.equals(_existingAntivirusStateTable)) {
          return new RoomOpenHelper.ValidationResult(false, "antivirusStateTable(com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusStateEntity).\n"
                  + " Expected:\n" + _infoAntivirusStateTable + "\n"
                  + " Found:\n" + _existingAntivirusStateTable);
        }
        final HashMap<String, TableInfo.Column> _columnsAntivirusHeuristicTable = new HashMap<String, TableInfo.Column>(4);
        _columnsAntivirusHeuristicTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusHeuristicTable.put("scanAllMillis", new TableInfo.Column("scanAllMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusHeuristicTable.put("scanSdCardMillis", new TableInfo.Column("scanSdCardMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntivirusHeuristicTable.put("timeSinceLastScan", new TableInfo.Column("timeSinceLastScan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAntivirusHeuristicTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAntivirusHeuristicTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAntivirusHeuristicTable = new TableInfo("antivirusHeuristicTable", _columnsAntivirusHeuristicTable, _foreignKeysAntivirusHeuristicTable, _indicesAntivirusHeuristicTable);
        final TableInfo _existingAntivirusHeuristicTable = TableInfo.read(_db, "antivirusHeuristicTable");
        if (! _infoAntivirusHeuristicTable.equals(_existingAntivirusHeuristicTable)) {
          return new RoomOpenHelper.ValidationResult(false, "antivirusHeuristicTable(com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusHeuristicEntity).\n"
                  + " Expected:\n" + _infoAntivirusHeuristicTable + "\n"
                  + " Found:\n" + _existingAntivirusHeuristicTable);
        }
        // Reached only when all five tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3b7f9152b04efaa9d26b63c098caeb83", "c0e93092c248e718cdaf4b6685a2e1a5");
    // The helper from the configured factory opens the named database file with the callback
    // above. Creation, migration and validation therefore run when the file is first opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text-search shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created above; writes to a table left out here would not
    // notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "infected","statistics","antivirus_logs","antivirusStateTable","antivirusHeuristicTable");
  }

  @Override
  public void clearAllTables() {
    // Room's check that rejects this blocking work on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure part-way rolls back and leaves every
      // table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `infected`");
      _db.execSQL("DELETE FROM `statistics`");
      _db.execSQL("DELETE FROM `antivirus_logs`");
      _db.execSQL("DELETE FROM `antivirusStateTable`");
      _db.execSQL("DELETE FROM `antivirusHeuristicTable`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, committing or rolling back the transaction.
      super.endTransaction();
      // The full checkpoint moves write-ahead-log pages into the main file so VACUUM can shrink
      // it. VACUUM cannot run inside a transaction, so it is skipped when an enclosing transaction
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the fast path returns without locking. The re-check under the
  // lock ensures racing threads build only one DAO. The three accessors below work the same way.
  @Override
  public InfectedFilesDao infectedFilesDao() {
    if (infectedFilesDaoInstance != null) {
      return infectedFilesDaoInstance;
    } else {
      synchronized(this) {
        if(infectedFilesDaoInstance == null) {
          infectedFilesDaoInstance = new InfectedFilesDao_Impl(this);
        }
        return infectedFilesDaoInstance;
      }
    }
  }

  @Override
  public AntivirusStatisticsDao antivirusStatisticsDao() {
    if (antivirusStatisticsDaoInstance != null) {
      return antivirusStatisticsDaoInstance;
    } else {
      synchronized(this) {
        if(antivirusStatisticsDaoInstance == null) {
          antivirusStatisticsDaoInstance = new AntivirusStatisticsDao_Impl(this);
        }
        return antivirusStatisticsDaoInstance;
      }
    }
  }

  @Override
  public AntivirusLogsDao antivirusLogsDao() {
    if (antivirusLogsDaoInstance != null) {
      return antivirusLogsDaoInstance;
    } else {
      synchronized(this) {
        if(antivirusLogsDaoInstance == null) {
          antivirusLogsDaoInstance = new AntivirusLogsDao_Impl(this);
        }
        return antivirusLogsDaoInstance;
      }
    }
  }

  @Override
  public AntivirusStateDao antivirusStateDao() {
    if (antivirusStateDaoInstance != null) {
      return antivirusStateDaoInstance;
    } else {
      synchronized(this) {
        if(antivirusStateDaoInstance == null) {
          antivirusStateDaoInstance = new AntivirusStateDao_Impl(this);
        }
        return antivirusStateDaoInstance;
      }
    }
  }
}
