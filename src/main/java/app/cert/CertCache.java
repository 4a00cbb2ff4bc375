/*
 * Keeps a signing-certificate record per package in a Room database and decides whether a package
 * is trusted. loadCache reads every row into a map keyed by package name. isTrustedPackage looks a
 * package up in that map, and isEntryTrusted checks the record's comma-separated certificate
 * hashes against CertWhitelist. addPackage and removePackage change only the stored rows, so a map
 * loaded earlier stays stale until loadCache is called again.
 */
package app.cert;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brarilia.mavapi.apc.filter.AVKCCertDB.AVKCCertDatabase;

import java.util.HashMap;

import app.cert.cache.CertDaoImpl;
import app.cert.cache.CertRecord;

/**
 * The signing-certificate records of the installed packages (AVKCCert table). A package is
 * trusted when its signatures are valid and one of its certificates is on CertWhitelist.
 */
public class CertCache {
    public final AVKCCertDatabase certDb;

    public CertCache(Context context) {
        certDb = Room.databaseBuilder(context, AVKCCertDatabase.class, "mavapi_avkccert").build();
    }

    public HashMap<String, CertRecord> loadCache() {
        HashMap<String, CertRecord> cache = new HashMap<>();
        // If two records share a package name, the later one replaces the earlier one in the map;
        // an empty table gives an empty map.
        for (CertRecord record : certDb.certDao().getAll()) cache.put(record.packageName, record);
        return cache;
    }

    public boolean isTrustedPackage(String packageName, HashMap<String, CertRecord> cache) {
        CertRecord record = cache.get(packageName);
        // A package with no record in the map counts as untrusted.
        return record != null && isEntryTrusted(record);
    }

    public boolean isEntryTrusted(CertRecord record) {
        // Invalid signatures or no stored hashes make the package untrusted before any whitelist
        // lookup.
        if (!record.validSignatures || record.signatures == null) return false;
        // One whitelisted hash is enough: for example, "h1,h2" is trusted if either h1 or h2 is on
        // the list.
        for (String hash : record.signatures.split(",")) {
            if (CertWhitelist.isTrusted(hash)) return true;
        }
        return false;
    }

    public void addPackage(PackageInfo packageInfo) {
        certDb.certDao().insertAll(java.util.Collections.singletonList(CertRecord.fromPackageInfo(packageInfo)));
    }

    public void removePackage(String packageName) {
        // Uses the DAO's shared delete statement directly, so the cast holds only while certDao()
        // returns a CertDaoImpl.
        CertDaoImpl dao = (CertDaoImpl) certDb.certDao();
        SupportSQLiteStatement stmt = dao.deleteStatement.acquire();
        stmt.bindString(1, packageName);
        certDb.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            certDb.setTransactionSuccessful();
        } finally {
            certDb.endTransaction();
            // The statement is released after the transaction ends, and in finally, so it goes
            // back for reuse even when the delete throws.
            dao.deleteStatement.release(stmt);
        }
    }
}
