package app.cert.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Deletes the AVKCCert record with a given package name.
 */
public class CertDeleteStatement extends SharedSQLiteStatement {

    /**
     * Creates an SQLite prepared statement that can be re-used multiple times.
     *
     * @param database    The database to verify the SQL statement.
     */
    public CertDeleteStatement(CertDaoImpl certDaoImpl, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // One compiled statement is shared across calls. A caller binds the package name at index
        // 1 and releases the statement when done.
        return "DELETE FROM AVKCCert WHERE package_name=?";
    }
}
