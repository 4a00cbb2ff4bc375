/*
 * Declares the record operations: read all rows, bulk insert, delete, and a count from a
 * caller-built query.
 */
package app.cert.cache;

import androidx.room.Dao;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

@Dao
public interface CertDao {
    List<CertRecord> getAll();

    void insertAll(List<CertRecord> rows);

    void delete(CertRecord... rows);

    int countRows(SupportSQLiteQuery sql);
}
