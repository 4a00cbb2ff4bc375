/*
 * Implements NetworkEntitiesDao over Room for network_entity_table. The constructor prepares four
 * statements once: an insertion adapter, an id-based deletion adapter, and two reusable shared
 * statements, one that clears the table and one for a conditional insert. Each write method runs
 * its statement in a transaction that commits only if no exception escapes, and it returns any
 * borrowed shared statement in finally. getAll instead returns LiveData that queries again
 * whenever Room reports the table changed.
 */
package com.cyderel.vpnmodule.vpn.vpn_model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class NetworkEntitiesDao_Impl implements NetworkEntitiesDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<NetworkEntity> __insertionAdapterOfNetworkEntity;

  public final EntityDeletionOrUpdateAdapter<NetworkEntity> __deletionAdapterOfNetworkEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public final SharedSQLiteStatement __preparedStmtOfInsertIfDifferent;

  public NetworkEntitiesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. Any
    // other id is inserted as given, and INSERT OR ABORT fails the insert if that id already
    // exists.
    this.__insertionAdapterOfNetworkEntity = new EntityInsertionAdapter<NetworkEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `network_entity_table` (`id`,`interfaceName`,`connectTime`,`disconnectTime`,`protectionLevelString`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      // Positions 1 to 5 follow the column order in createQuery, and a null string is bound as SQL
      // NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getInterfaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInterfaceName());
        }
        stmt.bindLong(3, value.getConnectTime());
        stmt.bindLong(4, value.getDisconnectTime());
        if (value.getProtectionLevelString() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProtectionLevelString());
        }
      }
    };
    // Only the id is bound, so the row whose id matches is deleted whatever the other fields hold.
    this.__deletionAdapterOfNetworkEntity = new EntityDeletionOrUpdateAdapter<NetworkEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `network_entity_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM network_entity_table";
        return _query;
      }
    };
    // Inserts a row only when the newest row, the one with the highest id, does not already have
    // the same interfaceName and protectionLevelString. For example, if the newest row holds wlan0
    // and A, a call with wlan0 and A adds nothing, while a call with wlan0 and B adds a row. On an
    // empty table MAX(id) is NULL, so the inner match fails and the row is inserted.
    this.__preparedStmtOfInsertIfDifferent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "INSERT INTO network_entity_table(interfaceName, connectTime, disconnectTime, protectionLevelString) SELECT ?, ?, ?, ? WHERE NOT EXISTS(SELECT 1 FROM network_entity_table WHERE interfaceName = ? AND protectionLevelString = ? AND id = (SELECT MAX(id) from network_entity_table))";
        return _query;
      }
    };
  }

  @Override
  public void insert(NetworkEntity entity) {
    // Throws if called inside a suspending transaction. The insert commits only once
    // setTransactionSuccessful is reached; otherwise endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNetworkEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NetworkEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNetworkEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and must be released in finally so that later calls
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<NetworkEntity>> getAll() {
    final String _sql = "SELECT * FROM network_entity_table ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable runs again each time network_entity_table is invalidated, so observers receive
    // a fresh list. The false argument means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"network_entity_table"}, false, new Callable<List<NetworkEntity>>() {
      @Override
      public List<NetworkEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInterfaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceName");
          final int _cursorIndexOfConnectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "connectTime");
          final int _cursorIndexOfDisconnectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "disconnectTime");
          final int _cursorIndexOfProtectionLevelString = CursorUtil.getColumnIndexOrThrow(_cursor, "protectionLevelString");
          final List<NetworkEntity> _result = new ArrayList<NetworkEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NetworkEntity _item;
            final String _tmpInterfaceName;
            _tmpInterfaceName = _cursor.getString(_cursorIndexOfInterfaceName);
            final long _tmpConnectTime;
            _tmpConnectTime = _cursor.getLong(_cursorIndexOfConnectTime);
            final long _tmpDisconnectTime;
            _tmpDisconnectTime = _cursor.getLong(_cursorIndexOfDisconnectTime);
            final String _tmpProtectionLevelString;
            _tmpProtectionLevelString = _cursor.getString(_cursorIndexOfProtectionLevelString);
            // The constructor takes no id, so the id is set afterwards from the row.
            _item = new NetworkEntity(_tmpInterfaceName,_tmpConnectTime,_tmpDisconnectTime,_tmpProtectionLevelString);
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is released only when this Callable is garbage-collected, because every
      // re-query reuses it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertIfDifferent(String interfaceName, long connectTime, long disconnectTime,
      String protectionLevelString) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertIfDifferent.acquire();
    // Six placeholders are bound. Positions 1 to 4 are the inserted values, and 5 and 6 repeat
    // interfaceName and protectionLevelString for the comparison with the newest row.
    int _argIndex = 1;
    if (interfaceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, interfaceName);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, connectTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, disconnectTime);
    _argIndex = 4;
    if (protectionLevelString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, protectionLevelString);
    }
    _argIndex = 5;
    // A NULL compared with = is never true in SQL, so with a null argument the NOT EXISTS test
    // passes and an insert is attempted.
    if (interfaceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, interfaceName);
    }
    _argIndex = 6;
    if (protectionLevelString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, protectionLevelString);
    }
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInsertIfDifferent.release(_stmt);
    }
  }
}
