/*
 * Rewrites an existing AVKCCert row from a CertRecord. It binds the nine fields to the SET
 * parameters, in the same order as the insertion adapter, and binds the package name again as the
 * WHERE key in parameter 10.
 */
package app.cert.cache;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Updates records of the AVKCCert table by package name, aborting on conflict.
 */
public class CertUpdateAdapter extends EntityDeletionOrUpdateAdapter<CertRecord> {

    /**
     * Creates an EntityDeletionOrUpdateAdapter that can delete or update the given entity type T.
     *
     * @param database    The database in which the entities will be updated.
     */
    public CertUpdateAdapter(CertDaoImpl certDaoImpl, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and undo its changes. A
        // record whose package name matches no row updates nothing.
        return "UPDATE OR ABORT `AVKCCert` SET `package_name` = ?,`version_code` = ?,`install_date` = ?,`last_update_date` = ?,`valid_zip_aligned` = ?,`valid_signatures` = ?,`signatures` = ?,`result` = ?,`avkccert_version` = ? WHERE `package_name` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, CertRecord entity) {
        // The package name fills parameter 1 here and parameter 10 below from the same field, so
        // an update can never move a row to a different key.
        if (entity.packageName == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.packageName);
        }

        // A null Long is bound as SQL NULL, which getAll reads back as null.
        if (entity.versionCode == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindLong(2, entity.versionCode);
        }

        if (entity.installDate == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindLong(3, entity.installDate);
        }

        if (entity.lastUpdateDate == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindLong(4, entity.lastUpdateDate);
        }

        // Booleans are written as 1 or 0, the same encoding the insertion adapter uses.
        final int validZipAlignedInt = entity.validZipAligned ? 1 : 0;
        stmt.bindLong(5, validZipAlignedInt);

        final int validSignaturesInt = entity.validSignatures ? 1 : 0;
        stmt.bindLong(6, validSignaturesInt);

        // Strings bind as text, or as SQL NULL when the field is null.
        if (entity.signatures == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity.signatures);
        }

        if (entity.result == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.result);
        }

        if (entity.avkccertVersion == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, entity.avkccertVersion);
        }

        // The tenth parameter is the WHERE clause's package_name, which selects the row to
        // overwrite.
        if (entity.packageName == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity.packageName);
        }
    }
}
