/*
 * Writes a CertRecord as one row by binding its nine fields, in the column order of createQuery,
 * to the positional parameters of an insert-or-replace statement.
 */
package app.cert.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Inserts records into the AVKCCert table; a record that is already there is replaced.
 */
public class CertInsertionAdapter extends EntityInsertionAdapter<CertRecord> {

    /**
     * Creates an EntityInsertionAdapter that can insert the entity type T into the given database.
     *
     * @param database    The database into which the entities will be inserted.
     */
    public CertInsertionAdapter(CertDaoImpl certDaoImpl, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // OR REPLACE means a record whose package_name primary key already exists deletes and
        // replaces the old row, so inserting a fresh record overwrites the previous verdict.
        return "INSERT OR REPLACE INTO `AVKCCert`(`package_name`,`version_code`,`install_date`,`last_update_date`,`valid_zip_aligned`,`valid_signatures`,`signatures`,`result`,`avkccert_version`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, CertRecord entity) {
        // Parameter indices start at 1 and must follow the column list above; changing the column
        // order means renumbering every bind.
        if (entity.packageName == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.packageName);
        }

        // The boxed Long fields can be null, which is bound as SQL NULL rather than 0.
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

        // SQLite has no boolean type, so true is stored as 1 and false as 0; getAll reads any
        // non-zero value back as true.
        final int validZipAlignedInt = entity.validZipAligned ? 1 : 0;
        stmt.bindLong(5, validZipAlignedInt);

        final int validSignaturesInt = entity.validSignatures ? 1 : 0;
        stmt.bindLong(6, validSignaturesInt);

        // String fields follow the same rule: null becomes SQL NULL, anything else is bound as
        // text.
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
    }
}
