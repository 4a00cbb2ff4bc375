/*
 * Implements the DAO with Room's helpers. Each suspend method hands a Callable to
 * CoroutinesRoom.execute, which runs it on Room's executor and resumes the continuation with its
 * result. Writes go through an insertion adapter or a shared delete statement inside an explicit
 * transaction. The read runs a pooled query and maps each cursor row to an AntivirusLogEntity.
 */
package com.example.magesticreader.framework.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusLogEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the `antivirus_logs` table, keyed by (date, text).
 */
public final class AntivirusLogsDao_Impl implements AntivirusLogsDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AntivirusLogEntity> __insertionAdapterOfAntivirusLogEntity;

  public final SharedSQLiteStatement __preparedStmtOfClearAllAntivirusLogs;

  public AntivirusLogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds date to index 1 and text to index 2, counting from 1 as SQLite does. A null field is
    // bound as NULL because bindString does not take null.
    this.__insertionAdapterOfAntivirusLogEntity = new EntityInsertionAdapter<AntivirusLogEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `antivirus_logs` (`date`,`text`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AntivirusLogEntity value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
      }
    };
    // One compiled DELETE, reused across calls through acquire and release.
    this.__preparedStmtOfClearAllAntivirusLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM antivirus_logs";
        return _query;
      }
    };
  }

  @Override
  public Object addAntivirusLog(final AntivirusLogEntity entity,
      Continuation<? super Unit> continuation) {
    // true asks Room to run this as a transaction. setTransactionSuccessful must come before
    // endTransaction, or the insert is rolled back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAntivirusLogEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clearAllAntivirusLogs(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the finally block, so
        // it goes back to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllAntivirusLogs.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAllAntivirusLogs.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllAntivirusLogs(Continuation<? super List<AntivirusLogEntity>> continuation) {
    final String _sql = "SELECT * FROM antivirus_logs";
    // A pooled query with no bind arguments, released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<AntivirusLogEntity>>() {
      @Override
      public List<AntivirusLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, and a missing one throws rather than reading the wrong
          // column.
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final List<AntivirusLogEntity> _result = new ArrayList<AntivirusLogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AntivirusLogEntity _item;
            final String _tmpDate;
            // A NULL column comes back as a null String.
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item = new AntivirusLogEntity(_tmpDate,_tmpText);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query happen even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
