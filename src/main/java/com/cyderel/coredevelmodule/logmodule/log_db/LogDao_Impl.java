/*
 * Implements LogDao over the single log_table. Each suspend method wraps its work in a Callable
 * given to CoroutinesRoom.execute with the caller's Continuation, and returns what that yields.
 * Writes run inside a transaction. Both reads go through queryLogs, which maps rows and then
 * releases the query it was handed. The insertion adapter and the two delete statements are built
 * once in the constructor and shared by all calls. A shared statement is acquired per call and
 * must be released afterwards so the next caller can reuse it.
 */
package com.cyderel.coredevelmodule.logmodule.log_db;

import android.database.Cursor;
import android.os.CancellationSignal;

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

/**
 * Room DAO for log_table. Every method is a suspend function run on Room's coroutine executor.
 */
public final class LogDao_Impl implements LogDao {
  /**
   * Used by every method to open transactions, and by the adapter and statements to prepare their
   * SQL.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LogEntity> __insertionAdapterOfLogEntity;

  public final SharedSQLiteStatement __preparedStmtOfRemoveLogsByTag;

  public final SharedSQLiteStatement __preparedStmtOfRemoveAllLogs;

  public LogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogEntity = new EntityInsertionAdapter<LogEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity gets the next autoincrement id.
        return "INSERT OR REPLACE INTO `log_table` (`tag`,`text`,`id`,`time`) VALUES (?,?,nullif(?, 0),?)";
      }

      // Placeholders follow the column order of the INSERT: 1 tag, 2 text, 3 id (through nullif),
      // 4 time. A null string is bound as SQL NULL, and log_table declares tag and text NOT NULL
      // with no default, so SQLite refuses such a row.
      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntity value) {
        if (value.getTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTag());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        // Any non-zero id replaces the existing row with that id because of INSERT OR REPLACE; for
        // example, an entity with id 7 overwrites row 7 entirely.
        stmt.bindLong(3, value.getId());
        stmt.bindLong(4, value.getTime());
      }
    };
    // Cached per DAO: acquire hands out the same compiled statement when it is free, so every use
    // must end with release.
    this.__preparedStmtOfRemoveLogsByTag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_table WHERE tag = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_table";
        return _query;
      }
    };
  }

  @Override
  public Object addLog(final LogEntity log, Continuation<? super Unit> continuation) {
    // true marks the work as transactional, so Room dispatches it on its transaction executor
    // rather than the query one.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped, and the finally ends the
        // transaction, which rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLogEntity.insert(log);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object removeLogsByTag(final String tag, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveLogsByTag.acquire();
        int _argIndex = 1;
        // A null tag is bound as NULL; in SQL, tag = NULL is never true, so such a call deletes
        // nothing.
        if (tag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tag);
        }
        // Binding happens before the transaction begins, and the statement is released after
        // endTransaction, even when the delete throws.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveLogsByTag.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object removeAllLogs(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // With no WHERE clause every row goes, but the AUTOINCREMENT counter in sqlite_sequence is
        // kept, so later inserts continue from the highest id ever used.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllLogs.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveAllLogs.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllLogs(Continuation<? super List<LogEntity>> continuation) {
    // No ORDER BY, so no row order is promised to callers.
    final String _sql = "SELECT * FROM log_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryLogs(_statement, continuation);
  }

  @Override
  public Object getLogsByTag(final String tag, Continuation<? super List<LogEntity>> continuation) {
    final String _sql = "SELECT * FROM log_table WHERE tag = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with removeLogsByTag, a null tag matches no row, so the result is an empty list.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    return queryLogs(_statement, continuation);
  }

  /**
   * Runs a log_table query off the main thread and maps every row to a LogEntity. The query is
   * released when the rows have been read.
   */
  private Object queryLogs(final RoomSQLiteQuery _statement,
      Continuation<? super List<LogEntity>> continuation) {
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read outside any transaction, dispatched on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LogEntity>>() {
      @Override
      public List<LogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up once by name; a missing column throws before any row is read.
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Sized from the row count, so the list never has to grow.
          final List<LogEntity> _result = new ArrayList<LogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LogEntity _item;
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            // tag and text go through the constructor; id and time are set afterwards through
            // setters.
            _item = new LogEntity(_tmpTag,_tmpText);
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setTime(_cursor.getLong(_cursorIndexOfTime));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even if mapping throws. After release the query returns to Room's pool and must
          // not be used again.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
