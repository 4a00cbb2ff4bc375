package app.cert.cache;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Deletes records from the AVKCCert table by package name.
 */
public class CertDeletionAdapter extends EntityDeletionOrUpdateAdapter<CertRecord> {

    /**
     * Creates an EntityDeletionOrUpdateAdapter that can delete or update the given entity type T.
     *
     * @param database    The database from which the entities will be deleted.
     */
    public CertDeletionAdapter(CertDaoImpl certDaoImpl, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // Only the key is bound, so a record that has just packageName set is enough to delete its
        // row. If no row matches, nothing is deleted.
        return "DELETE FROM `AVKCCert` WHERE `package_name` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, CertRecord entity) {
        if (entity.packageName == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.packageName);
        }
    }
}
