/*
 * Implements the installed_apk_info DAO by hand with Room's adapter classes. Every statement uses
 * one column order, COLUMNS: bindAll binds it as parameters 1–20, and getAll reads it as cursor
 * indexes 0–19. Each write runs in its own transaction, so a batch is stored all or nothing.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** Room DAO code for installed_apk_info, in the form of the project's other DAO implementations. */
public class InstalledApkDaoImpl implements InstalledApkDao {

    /**
     * This order is the contract shared by bindAll, getAll and ApkRecord's constructor; change all
     * of them together.
     */
    static final String COLUMNS = "`package_name`,`version_name`,`version_code`,`package_installer`,`install_date`,"
            + "`last_update_date`,`home_activity`,`launcher_activity`,`launcher_icon_present`,`device_admin`,`system_app`,"
            + "`sdk_min_version`,`sdk_target_version`,`sha256`,`certificate_hashes`,`dex_size`,`apk_size`,`category`,"
            + "`detection_name`,`expiry_time`";

    /**
     * Must match ApkRecord's entity definition, because Room validates the table schema after a
     * migration and throws when it differs.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `installed_apk_info` (`package_name` TEXT NOT NULL, "
            + "`version_name` TEXT, `version_code` INTEGER, `package_installer` TEXT, `install_date` INTEGER NOT NULL, "
            + "`last_update_date` INTEGER NOT NULL, `home_activity` TEXT, `launcher_activity` TEXT, "
            + "`launcher_icon_present` INTEGER, `device_admin` INTEGER, `system_app` INTEGER, `sdk_min_version` INTEGER, "
            + "`sdk_target_version` INTEGER, `sha256` TEXT, `certificate_hashes` TEXT, `dex_size` INTEGER, "
            + "`apk_size` INTEGER, `category` INTEGER, `detection_name` TEXT, `expiry_time` INTEGER, PRIMARY KEY(`package_name`))";

    public final RoomDatabase database;
    public final EntityInsertionAdapter<ApkRecord> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<ApkRecord> deletionAdapter;
    public final EntityDeletionOrUpdateAdapter<ApkRecord> updateAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public InstalledApkDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<ApkRecord>(database) {
            @Override
            public String createQuery() {
                // Twenty placeholders, one per column; OR REPLACE means a second insert for the
                // same package overwrites its row.
                return "INSERT OR REPLACE INTO `installed_apk_info` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApkRecord r) {
                bindAll(stmt, r);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<ApkRecord>(database) {
            @Override
            public String createQuery() {
                // Deletes by primary key; only the record's packageName is bound.
                return "DELETE FROM `installed_apk_info` WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApkRecord r) {
                stmt.bindString(1, r.packageName);
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<ApkRecord>(database) {
            @Override
            public String createQuery() {
                // For example, "`a`,`b`" becomes "`a` = ?,`b` = ?". That gives 20 SET
                // placeholders, and the WHERE key becomes the 21st.
                return "UPDATE OR ABORT `installed_apk_info` SET " + COLUMNS.replace(",", " = ?,") + " = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApkRecord r) {
                bindAll(stmt, r);
                // Parameter 21 is the WHERE key. SET and WHERE both use the record's packageName,
                // so an update cannot move a row to a new key.
                stmt.bindString(21, r.packageName);
            }
        };
        // Compiled once and reused; every acquire must be matched by a release.
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `installed_apk_info` WHERE `package_name` = ?";
            }
        };
    }

    /**
     * SQLite parameters are 1-based, hence i + 1. Strings are bound as text, every other non-null
     * value (Integer, Long or a boxed long) as a long through Number, and null as NULL.
     */
    static void bindAll(SupportSQLiteStatement stmt, ApkRecord r) {
        Object[] values = {r.packageName, r.versionName, r.versionCode, r.packageInstaller, r.installDate,
                r.lastUpdateDate, r.homeActivity, r.launcherActivity, r.launcherIconPresent, r.deviceAdmin, r.systemApp,
                r.sdkMinVersion, r.sdkTargetVersion, r.sha256, r.certificateHashes, r.dexSize, r.apkSize, r.category,
                r.detectionName, r.expiryTime};
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null) stmt.bindNull(i + 1);
            else if (v instanceof String) stmt.bindString(i + 1, (String) v);
            else stmt.bindLong(i + 1, ((Number) v).longValue());
        }
    }

    @Override
    public List<ApkRecord> getAll() {
        // Takes no arguments; the cursor columns come back in COLUMNS order, which the constructor
        // call below follows.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM installed_apk_info", 0);
        Cursor c = database.query(query);
        try {
            List<ApkRecord> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                result.add(new ApkRecord(c.getString(0), c.getString(1), integer(c, 2), c.getString(3), c.getLong(4),
                        c.getLong(5), c.getString(6), c.getString(7), integer(c, 8), integer(c, 9), integer(c, 10),
                        integer(c, 11), integer(c, 12), c.getString(13), c.getString(14), along(c, 15), along(c, 16),
                        integer(c, 17), c.getString(18), along(c, 19)));
            }
            return result;
        } finally {
            c.close();
            // Closing the cursor and releasing the pooled query in finally returns them even if
            // building a record throws.
            query.release();
        }
    }

    private static Integer integer(Cursor c, int i) {
        // isNull is checked first because getInt would turn NULL into 0, losing the difference
        // between "unknown" and 0.
        return c.isNull(i) ? null : c.getInt(i);
    }

    private static Long along(Cursor c, int i) {
        return c.isNull(i) ? null : c.getLong(i);
    }

    @Override
    public void delete(ApkRecord... records) {
        database.beginTransaction();
        try {
            // Deletes each record by key; records missing from the table are skipped without
            // error.
            deletionAdapter.handleMultiple(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<ApkRecord> records) {
        database.beginTransaction();
        try {
            insertionAdapter.insert(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(List<ApkRecord> records) {
        database.beginTransaction();
        try {
            // Updating a package that is not in the table changes nothing and raises no error.
            updateAdapter.handleMultiple(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes by package name alone, so no full record is needed.
     */
    public void deleteByPackage(String packageName) {
        SupportSQLiteStatement stmt = deleteStatement.acquire();
        stmt.bindString(1, packageName);
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The shared statement is released after the transaction ends, including when the
            // delete throws.
            deleteStatement.release(stmt);
        }
    }

    @Override
    public int countRows(SupportSQLiteQuery query) {
        Cursor c = database.query(query);
        try {
            // Expects the query to return a count in column 0; an empty result gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
