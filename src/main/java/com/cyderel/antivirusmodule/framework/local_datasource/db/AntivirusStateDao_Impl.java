/*
 * Room DAO implementation for two single-row tables. Each table has an insertion adapter built
 * once in the constructor. The set methods run that adapter inside a transaction, and INSERT OR
 * REPLACE makes a write with an existing id overwrite its row. The blocking getters read row id 1
 * once; the LiveData getters rerun the same query whenever the invalidation tracker sees their
 * table change. Both paths turn the cursor into an entity through __stateFromCursor or
 * __heuristicFromCursor.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Room DAO for the single-row tables `antivirusStateTable` and `antivirusHeuristicTable` (id 1).
 * Reads return null while no row has been written.
 */
public final class AntivirusStateDao_Impl implements AntivirusStateDao {
  public final RoomDatabase __db;

  /**
   * Built once and reused: it compiles the SQL from createQuery and fills it through bind on every
   * insert.
   */
  public final EntityInsertionAdapter<AntivirusStateEntity> __insertionAdapterOfAntivirusStateEntity;

  public final EntityInsertionAdapter<AntivirusHeuristicEntity> __insertionAdapterOfAntivirusHeuristicEntity;

  public AntivirusStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAntivirusStateEntity = new EntityInsertionAdapter<AntivirusStateEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are numbered from 1 in this column order, and bind must follow it. Only id
        // 1 is ever read, so an entity saved with another id is stored but never read back here.
        return "INSERT OR REPLACE INTO `antivirusStateTable` (`status`,`percentage`,`message`,`numberOfThreats`,`id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AntivirusStateEntity value) {
        // The statement's bindString does not accept null, so a null status is bound as SQL NULL
        // explicitly; message follows the same rule below.
        if (value.getStatus() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStatus());
        }
        stmt.bindLong(2, value.getPercentage());
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        stmt.bindLong(4, value.getNumberOfThreats());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__insertionAdapterOfAntivirusHeuristicEntity = new EntityInsertionAdapter<AntivirusHeuristicEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `antivirusHeuristicTable` (`scanAllMillis`,`scanSdCardMillis`,`timeSinceLastScan`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AntivirusHeuristicEntity value) {
        // This table has no nullable columns, so every value is bound directly with bindLong.
        stmt.bindLong(1, value.getScanAllMillis());
        stmt.bindLong(2, value.getScanSdCardMillis());
        stmt.bindLong(3, value.getTimeSinceLastScan());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void setAntivirusState(final AntivirusStateEntity antivirusState) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // a failed insert is rolled back and its exception still propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAntivirusStateEntity.insert(antivirusState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setAntivirusHeuristic(final AntivirusHeuristicEntity antivirusState) {
    // The same transaction pattern as setAntivirusState, used for the heuristic row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAntivirusHeuristicEntity.insert(antivirusState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AntivirusStateEntity getAntivirusState() {
    // No bound arguments are needed, since the row id 1 is fixed in the SQL.
    final String _sql = "SELECT * from antivirusStateTable where id = 1 LIMIT 1";
    // acquire takes a pooled query object that must be released; here that happens after the
    // cursor closes in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __stateFromCursor(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<AntivirusStateEntity> getAntivirusStateLiveData() {
    // Each LiveData gets its own statement, which is reused for every requery.
    final String _sql = "SELECT * from antivirusStateTable where id = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells the invalidation tracker which writes trigger a rerun; false means the
    // query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"antivirusStateTable"}, false, new Callable<AntivirusStateEntity>() {
      @Override
      public void finalize() {
        // Every call shares this statement, so it is released only when the callable is
        // garbage-collected.
        _statement.release();
      }

      @Override
      public AntivirusStateEntity call() throws Exception {
        // Runs on each table change; it closes the cursor but keeps the statement for the next
        // run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __stateFromCursor(_cursor);
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public AntivirusHeuristicEntity getAntivirusHeuristic() {
    // The same single-row read as getAntivirusState, against the heuristic table.
    final String _sql = "SELECT * from antivirusHeuristicTable where id = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __heuristicFromCursor(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<AntivirusHeuristicEntity> getAntivirusHeuristicLiveData() {
    final String _sql = "SELECT * from antivirusHeuristicTable where id = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same requery scheme as getAntivirusStateLiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"antivirusHeuristicTable"}, false, new Callable<AntivirusHeuristicEntity>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public AntivirusHeuristicEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __heuristicFromCursor(_cursor);
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /** The first row as an entity, or null for an empty result. */
  private static AntivirusStateEntity __stateFromCursor(Cursor _cursor) {
    // Column indexes are looked up before the cursor moves, so a missing column throws even when
    // the result is empty.
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
    final int _cursorIndexOfNumberOfThreats = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfThreats");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final AntivirusStateEntity _result;
    if(_cursor.moveToFirst()) {
      // The constructor takes no id, so the stored id is set afterwards; a missing row gives null
      // rather than a default entity.
      _result = new AntivirusStateEntity(_cursor.getString(_cursorIndexOfStatus),_cursor.getInt(_cursorIndexOfPercentage),_cursor.getString(_cursorIndexOfMessage),_cursor.getInt(_cursorIndexOfNumberOfThreats));
      _result.setId(_cursor.getInt(_cursorIndexOfId));
    } else {
      _result = null;
    }
    return _result;
  }

  /**
   * The heuristic version of __stateFromCursor: null for no row, otherwise the three long columns
   * and then the id.
   */
  private static AntivirusHeuristicEntity __heuristicFromCursor(Cursor _cursor) {
    final int _cursorIndexOfScanAllMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "scanAllMillis");
    final int _cursorIndexOfScanSdCardMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "scanSdCardMillis");
    final int _cursorIndexOfTimeSinceLastScan = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSinceLastScan");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final AntivirusHeuristicEntity _result;
    if(_cursor.moveToFirst()) {
      _result = new AntivirusHeuristicEntity(_cursor.getLong(_cursorIndexOfScanAllMillis),_cursor.getLong(_cursorIndexOfScanSdCardMillis),_cursor.getLong(_cursorIndexOfTimeSinceLastScan));
      _result.setId(_cursor.getInt(_cursorIndexOfId));
    } else {
      _result = null;
    }
    return _result;
  }
}
