/*
 * Keeps records of detected files and apps in the `infected` table of a RoomDatabase, writing them
 * through suspending calls and reading them back either as plain lists or as LiveData that
 * refreshes on table changes. Each write is handed to CoroutinesRoom.execute, which runs it off
 * the caller's coroutine, and the work runs inside a begin/end transaction, so a failure partway
 * rolls the change back. The isFile column splits rows into files (1) and apps (0), and every
 * filtered query or delete relies on that 1/0 encoding set by the insert binder. The one
 * RoomDatabase and the reusable prepared statements built in the constructor are shared by all
 * methods; each acquired statement is released after use so later calls can reuse it.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class InfectedFilesDao_Impl implements InfectedFilesDao {
  /**
   * Database handle behind every statement, transaction and query here; the adapters below are
   * created against this same instance.
   */
  public final RoomDatabase __db;

  /**
   * Inserts with INSERT OR REPLACE, so a new row that collides with an existing one on a
   * uniqueness constraint replaces that row instead of failing the call.
   */
  public final EntityInsertionAdapter<InfectedFileEntity> __insertionAdapterOfInfectedFileEntity;

  /**
   * Reusable delete-by-filename statement; each call binds its one argument afresh, so callers
   * must acquire and release it around a single use.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteInfected;

  /**
   * Reusable statement that empties the whole table, file and app rows alike.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearAllInfectedItems;

  /**
   * Reusable statement that removes only rows whose isFile column is 1.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearAllInfectedFiles;

  /**
   * Reusable statement that removes only rows whose isFile column is 0.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearAllInfectedApps;

  public InfectedFilesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the nine entity properties to the nine placeholders in the insert query, one index per
    // column.
    this.__insertionAdapterOfInfectedFileEntity = new EntityInsertionAdapter<InfectedFileEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the placeholder indexes 1 to 9 used in bind, so a column
        // added or moved here must be mirrored there.
        return "INSERT OR REPLACE INTO `infected` (`isFile`,`scanType`,`date`,`filename`,`malware`,`criticality`,`malwareName`,`malwareType`,`detection`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InfectedFileEntity value) {
        // The boolean is stored as 1 or 0; the `isFile = 1` and `isFile = 0` filters elsewhere
        // depend on this, so a file entity is written as 1 and later returned by getInfectedFiles.
        stmt.bindLong(1, value.isFile() ? 1L : 0L);
        // Each nullable string is bound as SQL NULL when absent, since bindString is not given a
        // null value.
        if (value.getScanType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getScanType());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilename());
        }
        // malware is a primitive int, so it is bound as a long with no null branch.
        stmt.bindLong(5, value.getMalware());
        if (value.getCriticality() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCriticality());
        }
        if (value.getMalwareName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMalwareName());
        }
        if (value.getMalwareType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMalwareType());
        }
        if (value.getDetection() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDetection());
        }
      }
    };
    this.__preparedStmtOfDeleteInfected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a null name the bound value is NULL, and `filename = NULL` is never true in SQL, so
        // such a call deletes nothing.
        final String _query = "DELETE FROM infected WHERE filename = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllInfectedItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM infected";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllInfectedFiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The trailing space in the query text does not change what it matches.
        final String _query = "DELETE FROM infected WHERE isFile = 1 ";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllInfectedApps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM infected WHERE isFile = 0 ";
        return _query;
      }
    };
  }

  /**
   * Suspending insert: the Object result carries either Unit or the coroutine suspension marker,
   * as a Kotlin suspend function compiled for Java returns.
   */
  @Override
  public Object addInfected(final InfectedFileEntity infected,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally; if it throws,
        // endTransaction in the finally block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfInfectedFileEntity.insert(infected);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Removes every row whose filename equals the given name; several rows with the same filename
   * are all removed together.
   */
  @Override
  public Object deleteInfected(final String name, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens, and the finally block
        // below returns it even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInfected.acquire();
        int _argIndex = 1;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, name);
        }
        // Running the delete inside an explicit transaction means it is committed only when
        // setTransactionSuccessful runs.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release happens after endTransaction, handing the statement back so the next acquire
          // can reuse it instead of compiling a new one.
          __preparedStmtOfDeleteInfected.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes all rows whatever their isFile value; on an empty table it completes without error and
   * changes nothing.
   */
  @Override
  public Object clearAllInfectedItems(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllInfectedItems.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAllInfectedItems.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes file rows only (isFile = 1), leaving app rows in place.
   */
  @Override
  public Object clearAllInfectedFiles(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllInfectedFiles.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAllInfectedFiles.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes app rows only (isFile = 0), leaving file rows in place.
   */
  @Override
  public Object clearAllInfectedApps(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllInfectedApps.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAllInfectedApps.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Blocking read of file rows (isFile = 1) on the caller's thread; it returns a fresh list that
   * does not track later table changes.
   */
  @Override
  public List<InfectedFileEntity> getInfectedFiles() {
    final String _sql = "SELECT * FROM infected WHERE isFile = 1 ";
    // The second argument is the number of bind arguments, zero here because the query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Guards against running this blocking read from inside a suspending transaction on the same
    // thread.
    __db.assertNotSuspendingTransaction();
    // The cursor is opened without copying its contents and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // at once instead of reading the wrong field.
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
      final int _cursorIndexOfCriticality = CursorUtil.getColumnIndexOrThrow(_cursor, "criticality");
      final int _cursorIndexOfMalwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareName");
      final int _cursorIndexOfMalwareType = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareType");
      final int _cursorIndexOfDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "detection");
      // The list is presized to the row count; an empty result gives an empty list, never null.
      final List<InfectedFileEntity> _result = new ArrayList<InfectedFileEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InfectedFileEntity _item;
        final boolean _tmpIsFile;
        // Any nonzero value reads as true, the inverse of the 1/0 binding used on insert.
        _tmpIsFile = _cursor.getInt(_cursorIndexOfIsFile) != 0;
        final String _tmpScanType;
        // getString returns null for a NULL column, so absent strings come back as null
        // properties.
        _tmpScanType = _cursor.getString(_cursorIndexOfScanType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final int _tmpMalware;
        // getInt gives 0 for a NULL malware value, so the primitive field always gets a number.
        _tmpMalware = _cursor.getInt(_cursorIndexOfMalware);
        final String _tmpCriticality;
        _tmpCriticality = _cursor.getString(_cursorIndexOfCriticality);
        final String _tmpMalwareName;
        _tmpMalwareName = _cursor.getString(_cursorIndexOfMalwareName);
        final String _tmpMalwareType;
        _tmpMalwareType = _cursor.getString(_cursorIndexOfMalwareType);
        final String _tmpDetection;
        _tmpDetection = _cursor.getString(_cursorIndexOfDetection);
        // Constructor arguments follow the same column order as the insert query, isFile first and
        // detection last.
        _item = new InfectedFileEntity(_tmpIsFile,_tmpScanType,_tmpDate,_tmpFilename,_tmpMalware,_tmpCriticality,_tmpMalwareName,_tmpMalwareType,_tmpDetection);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and statement are both freed in the finally block, so an exception while mapping
      // rows still releases them.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Observable list of file rows; Room re-runs the query each time the `infected` table is
   * invalidated while the LiveData is active.
   */
  @Override
  public LiveData<List<InfectedFileEntity>> getInfectedFilesLiveData() {
    // This query text must stay the same as getInfectedFiles so both paths return the same rows.
    final String _sql = "SELECT * FROM infected WHERE isFile = 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching only the `infected` table means a write to it by any method here, including an
    // app-only delete, triggers a re-query; the false flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"infected"}, false, new Callable<List<InfectedFileEntity>>() {
      @Override
      public void finalize() {
        // The statement lives as long as the callable, since each refresh reuses it; it is
        // released only when the callable is finalized.
        _statement.release();
      }

      @Override
      public List<InfectedFileEntity> call() throws Exception {
        // Each refresh opens a new cursor on the same statement, so the query text is bound once
        // and reused on every run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
          final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
          final int _cursorIndexOfCriticality = CursorUtil.getColumnIndexOrThrow(_cursor, "criticality");
          final int _cursorIndexOfMalwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareName");
          final int _cursorIndexOfMalwareType = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareType");
          final int _cursorIndexOfDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "detection");
          final List<InfectedFileEntity> _result = new ArrayList<InfectedFileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InfectedFileEntity _item;
            final boolean _tmpIsFile;
            _tmpIsFile = _cursor.getInt(_cursorIndexOfIsFile) != 0;
            final String _tmpScanType;
            _tmpScanType = _cursor.getString(_cursorIndexOfScanType);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final int _tmpMalware;
            _tmpMalware = _cursor.getInt(_cursorIndexOfMalware);
            final String _tmpCriticality;
            _tmpCriticality = _cursor.getString(_cursorIndexOfCriticality);
            final String _tmpMalwareName;
            _tmpMalwareName = _cursor.getString(_cursorIndexOfMalwareName);
            final String _tmpMalwareType;
            _tmpMalwareType = _cursor.getString(_cursorIndexOfMalwareType);
            final String _tmpDetection;
            _tmpDetection = _cursor.getString(_cursorIndexOfDetection);
            _item = new InfectedFileEntity(_tmpIsFile,_tmpScanType,_tmpDate,_tmpFilename,_tmpMalware,_tmpCriticality,_tmpMalwareName,_tmpMalwareType,_tmpDetection);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement stays open for the next
          // refresh.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Blocking read of app rows (isFile = 0); it maps rows exactly as getInfectedFiles does,
   * differing only in the filter.
   */
  @Override
  public List<InfectedFileEntity> getInfectedApps() {
    final String _sql = "SELECT * FROM infected WHERE isFile = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same guard as the file query: this read may not run inside a suspending transaction on the
    // current thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
      final int _cursorIndexOfCriticality = CursorUtil.getColumnIndexOrThrow(_cursor, "criticality");
      final int _cursorIndexOfMalwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareName");
      final int _cursorIndexOfMalwareType = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareType");
      final int _cursorIndexOfDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "detection");
      // An empty set of app rows gives an empty list, not null.
      final List<InfectedFileEntity> _result = new ArrayList<InfectedFileEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InfectedFileEntity _item;
        final boolean _tmpIsFile;
        _tmpIsFile = _cursor.getInt(_cursorIndexOfIsFile) != 0;
        final String _tmpScanType;
        _tmpScanType = _cursor.getString(_cursorIndexOfScanType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final int _tmpMalware;
        _tmpMalware = _cursor.getInt(_cursorIndexOfMalware);
        final String _tmpCriticality;
        _tmpCriticality = _cursor.getString(_cursorIndexOfCriticality);
        final String _tmpMalwareName;
        _tmpMalwareName = _cursor.getString(_cursorIndexOfMalwareName);
        final String _tmpMalwareType;
        _tmpMalwareType = _cursor.getString(_cursorIndexOfMalwareType);
        final String _tmpDetection;
        _tmpDetection = _cursor.getString(_cursorIndexOfDetection);
        _item = new InfectedFileEntity(_tmpIsFile,_tmpScanType,_tmpDate,_tmpFilename,_tmpMalware,_tmpCriticality,_tmpMalwareName,_tmpMalwareType,_tmpDetection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing here ends this statement's single use; a later call acquires a new one.
      _statement.release();
    }
  }

  /**
   * Observable list of app rows, refreshed on any invalidation of the `infected` table.
   */
  @Override
  public LiveData<List<InfectedFileEntity>> getInfectedAppsLiveData() {
    final String _sql = "SELECT * FROM infected WHERE isFile = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A write to file rows also invalidates this LiveData, since tracking is per table and not per
    // isFile value; the re-query then returns the same app rows.
    return __db.getInvalidationTracker().createLiveData(new String[]{"infected"}, false, new Callable<List<InfectedFileEntity>>() {
      @Override
      public void finalize() {
        // Released when this callable is finalized, because every refresh needs the same
        // statement.
        _statement.release();
      }

      @Override
      public List<InfectedFileEntity> call() throws Exception {
        // Each refresh queries the current table contents from scratch.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
          final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
          final int _cursorIndexOfCriticality = CursorUtil.getColumnIndexOrThrow(_cursor, "criticality");
          final int _cursorIndexOfMalwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareName");
          final int _cursorIndexOfMalwareType = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareType");
          final int _cursorIndexOfDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "detection");
          final List<InfectedFileEntity> _result = new ArrayList<InfectedFileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InfectedFileEntity _item;
            final boolean _tmpIsFile;
            _tmpIsFile = _cursor.getInt(_cursorIndexOfIsFile) != 0;
            final String _tmpScanType;
            _tmpScanType = _cursor.getString(_cursorIndexOfScanType);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final int _tmpMalware;
            _tmpMalware = _cursor.getInt(_cursorIndexOfMalware);
            final String _tmpCriticality;
            _tmpCriticality = _cursor.getString(_cursorIndexOfCriticality);
            final String _tmpMalwareName;
            _tmpMalwareName = _cursor.getString(_cursorIndexOfMalwareName);
            final String _tmpMalwareType;
            _tmpMalwareType = _cursor.getString(_cursorIndexOfMalwareType);
            final String _tmpDetection;
            _tmpDetection = _cursor.getString(_cursorIndexOfDetection);
            _item = new InfectedFileEntity(_tmpIsFile,_tmpScanType,_tmpDate,_tmpFilename,_tmpMalware,_tmpCriticality,_tmpMalwareName,_tmpMalwareType,_tmpDetection);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is not released here, unlike the blocking readers, so later refreshes
          // can reuse it.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Blocking read of every row, files and apps mixed, with no ORDER BY, so the list order is
   * whatever SQLite returns.
   */
  @Override
  public List<InfectedFileEntity> getAllInfected() {
    final String _sql = "SELECT * FROM infected";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Guard against calling this blocking read inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
      final int _cursorIndexOfCriticality = CursorUtil.getColumnIndexOrThrow(_cursor, "criticality");
      final int _cursorIndexOfMalwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareName");
      final int _cursorIndexOfMalwareType = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareType");
      final int _cursorIndexOfDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "detection");
      // Capacity equals the total row count of the table.
      final List<InfectedFileEntity> _result = new ArrayList<InfectedFileEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InfectedFileEntity _item;
        final boolean _tmpIsFile;
        // isFile is kept on each entity, so callers of this mixed list can still tell files from
        // apps.
        _tmpIsFile = _cursor.getInt(_cursorIndexOfIsFile) != 0;
        final String _tmpScanType;
        _tmpScanType = _cursor.getString(_cursorIndexOfScanType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final int _tmpMalware;
        _tmpMalware = _cursor.getInt(_cursorIndexOfMalware);
        final String _tmpCriticality;
        _tmpCriticality = _cursor.getString(_cursorIndexOfCriticality);
        final String _tmpMalwareName;
        _tmpMalwareName = _cursor.getString(_cursorIndexOfMalwareName);
        final String _tmpMalwareType;
        _tmpMalwareType = _cursor.getString(_cursorIndexOfMalwareType);
        final String _tmpDetection;
        _tmpDetection = _cursor.getString(_cursorIndexOfDetection);
        _item = new InfectedFileEntity(_tmpIsFile,_tmpScanType,_tmpDate,_tmpFilename,_tmpMalware,_tmpCriticality,_tmpMalwareName,_tmpMalwareType,_tmpDetection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor and statement are freed even if mapping a row throws.
      _statement.release();
    }
  }

  /**
   * Observable list of all rows, files and apps, re-queried on each change to the `infected`
   * table.
   */
  @Override
  public LiveData<List<InfectedFileEntity>> getAllInfectedLiveData() {
    final String _sql = "SELECT * FROM infected";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The single watched table name must match the table in the query, or changes would not
    // trigger a refresh.
    return __db.getInvalidationTracker().createLiveData(new String[]{"infected"}, false, new Callable<List<InfectedFileEntity>>() {
      @Override
      public void finalize() {
        // The statement is released only when the callable is finalized.
        _statement.release();
      }

      @Override
      public List<InfectedFileEntity> call() throws Exception {
        // Each run maps the whole table again; no earlier result is reused.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
          final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
          final int _cursorIndexOfCriticality = CursorUtil.getColumnIndexOrThrow(_cursor, "criticality");
          final int _cursorIndexOfMalwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareName");
          final int _cursorIndexOfMalwareType = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareType");
          final int _cursorIndexOfDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "detection");
          final List<InfectedFileEntity> _result = new ArrayList<InfectedFileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InfectedFileEntity _item;
            final boolean _tmpIsFile;
            _tmpIsFile = _cursor.getInt(_cursorIndexOfIsFile) != 0;
            final String _tmpScanType;
            _tmpScanType = _cursor.getString(_cursorIndexOfScanType);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final int _tmpMalware;
            _tmpMalware = _cursor.getInt(_cursorIndexOfMalware);
            final String _tmpCriticality;
            _tmpCriticality = _cursor.getString(_cursorIndexOfCriticality);
            final String _tmpMalwareName;
            _tmpMalwareName = _cursor.getString(_cursorIndexOfMalwareName);
            final String _tmpMalwareType;
            _tmpMalwareType = _cursor.getString(_cursorIndexOfMalwareType);
            final String _tmpDetection;
            _tmpDetection = _cursor.getString(_cursorIndexOfDetection);
            _item = new InfectedFileEntity(_tmpIsFile,_tmpScanType,_tmpDate,_tmpFilename,_tmpMalware,_tmpCriticality,_tmpMalwareName,_tmpMalwareType,_tmpDetection);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor after every run keeps open cursors from piling up across refreshes.
          _cursor.close();
        }
      }
    });
  }
}
