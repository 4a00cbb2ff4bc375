/*
 * Room DAO interface for installed_apk_info, together with its schema migration.
 * InstalledApkDaoImpl implements it, and the migration reuses that class's CREATE_TABLE text so
 * that the recreated table has the same columns that class reads and writes.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

/** Access to installed_apk_info; the code is in InstalledApkDaoImpl. */
@Dao
public interface InstalledApkDao {

    /** The table is a cache of what the cloud answered: version 1 rows are dropped and re-synced. */
    Migration INSTALLED_APK_MIGRATION = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `installed_apk_info`");
            db.execSQL(InstalledApkDaoImpl.CREATE_TABLE);
        }
    };

    List<ApkRecord> getAll();

    void delete(ApkRecord... records);

    void insertAll(List<ApkRecord> records);

    void update(List<ApkRecord> records);

    /**
     * Returns the first column of the first row, or 0 when the query yields no rows.
     */
    int countRows(SupportSQLiteQuery query);
}
