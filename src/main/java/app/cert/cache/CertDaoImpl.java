/*
 * Implements CertDao on a Room database. The constructor builds the insertion, deletion and update
 * adapters and the delete statement, all bound to the same database. insertAll and delete run
 * their adapter inside a transaction, getAll maps each row of the AVKCCert table to a CertRecord
 * through a cursor, and countRows reads one integer from a query the caller builds. The column
 * names read in getAll must match those written by the adapters.
 */
package app.cert.cache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class CertDaoImpl implements CertDao {

    /**
     * Every query, adapter and transaction in this class goes through this one database.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<CertRecord> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<CertRecord> deletionAdapter;
    public final EntityDeletionOrUpdateAdapter<CertRecord> updateAdapter;
    public final SharedSQLiteStatement deleteStatement;

    /**
     * Each adapter receives this DAO and the database, and prepares its SQL against that database.
     */
    public CertDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new CertInsertionAdapter(this, database);
        this.deletionAdapter = new CertDeletionAdapter(this, database);
        this.updateAdapter = new CertUpdateAdapter(this, database);
        this.deleteStatement = new CertDeleteStatement(this, database);
    }

    /**
     * Runs the query and returns the first column of the first row, or 0 if there is no row.
     */
    public int countRows(SupportSQLiteQuery sql) {
        // The caller supplies the full query, for example a SELECT COUNT(*) over the table, whose
        // single row holds the count in column 0.
        final Cursor _cursor = database.query(sql);
        try {
            final int _result;
            // moveToFirst returns false when the query yields no row, so an empty result and a
            // zero count both return 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closing in finally releases the cursor even when getInt throws.
            _cursor.close();
        }
    }

    /**
     * Inserts the records in one transaction, replacing those already there.
     */
    public void insertAll(List<CertRecord> rows) {
        // The transaction is marked successful only after every row is inserted; endTransaction
        // then commits, and otherwise rolls back, so a failure on one record leaves none of the
        // list written.
        database.beginTransaction();
        try {
            insertionAdapter.insert(rows);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the records (matched by package name) in one transaction.
     */
    public void delete(CertRecord... rows) {
        database.beginTransaction();
        try {
            // handleMultiple binds each record's package name to the deletion statement in turn; a
            // record with no matching row deletes nothing.
            deletionAdapter.handleMultiple(rows);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<CertRecord> getAll() {
        // No ORDER BY, so the list order is whatever order SQLite returns.
        final String _sql = "SELECT * FROM AVKCCert";
        // The statement comes from Room's pool with zero bind arguments and must be released once
        // the cursor is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // Indexes are looked up once by name before the loop; a missing column makes
            // getColumnIndexOrThrow throw instead of reading the wrong column.
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
            final int _cursorIndexOfInstallDate = _cursor.getColumnIndexOrThrow("install_date");
            final int _cursorIndexOfLastUpdateDate = _cursor.getColumnIndexOrThrow("last_update_date");
            final int _cursorIndexOfValidZipAligned = _cursor.getColumnIndexOrThrow("valid_zip_aligned");
            final int _cursorIndexOfValidSignatures = _cursor.getColumnIndexOrThrow("valid_signatures");
            final int _cursorIndexOfSignatures = _cursor.getColumnIndexOrThrow("signatures");
            final int _cursorIndexOfResult = _cursor.getColumnIndexOrThrow("result");
            final int _cursorIndexOfAvkccertVersion = _cursor.getColumnIndexOrThrow("avkccert_version");
            final List<CertRecord> _result = new ArrayList<CertRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final Long _tmpVersionCode;
                // Nullable integer columns are tested with isNull because getLong would turn NULL
                // into 0.
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null;
                } else {
                    _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                }
                final Long _tmpInstallDate;
                if (_cursor.isNull(_cursorIndexOfInstallDate)) {
                    _tmpInstallDate = null;
                } else {
                    _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
                }
                final Long _tmpLastUpdateDate;
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate = null;
                } else {
                    _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                }
                final boolean _tmpValidZipAligned;
                // Booleans are stored as integers, so any non-zero value reads as true, matching
                // the 1 or 0 the adapters write.
                _tmpValidZipAligned = _cursor.getInt(_cursorIndexOfValidZipAligned) != 0;
                final boolean _tmpValidSignatures;
                _tmpValidSignatures = _cursor.getInt(_cursorIndexOfValidSignatures) != 0;
                final String _tmpSignatures;
                _tmpSignatures = _cursor.getString(_cursorIndexOfSignatures);
                final String _tmpResult;
                _tmpResult = _cursor.getString(_cursorIndexOfResult);
                final String _tmpAvkccertVersion;
                _tmpAvkccertVersion = _cursor.getString(_cursorIndexOfAvkccertVersion);
                _result.add(new CertRecord(_tmpPackageName, _tmpVersionCode, _tmpInstallDate, _tmpLastUpdateDate, _tmpValidZipAligned, _tmpValidSignatures, _tmpSignatures, _tmpResult, _tmpAvkccertVersion));
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled statement is released only after the cursor that used it is closed.
            _statement.release();
        }
    }
}
