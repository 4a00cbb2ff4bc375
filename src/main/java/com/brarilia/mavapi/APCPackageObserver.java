/*
 * Keeps an installed-app table and MavapiAPC.avkccert in step with package add and remove events.
 * onAppModified packs the package name and action into an Intent and enqueues it. onHandleWork
 * then hands it to synchronizePackageInfo on the service's worker thread, which stores or deletes
 * the package's record and updates avkccert. Both stores are shared static state in MavapiAPC, and
 * an event that arrives while apcDb is null is dropped.
 */
package com.brarilia.mavapi;

import app.db.ApkRecord;
import app.db.InstalledApkDao;
import app.db.InstalledApkDaoImpl;
import app.util.text.builder.TextBuilder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class APCPackageObserver
extends JobIntentService {
    public static String EXTRA_PACKAGE_ACTION = "extra_package_action";
    public static String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String LOG_TAG = "com.brarilia.mavapi.APCPackageObserver";

    /**
     * Returns without changes when either extra is missing or the database is absent. Otherwise
     * the action selects an insert path or a delete path, and any other action is ignored.
     */
    public static void synchronizePackageInfo(Context context, @NonNull Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String action = intent.getStringExtra(EXTRA_PACKAGE_ACTION);
        if (packageName == null || action == null) {
            TextBuilder.of("Bad Intent. Missing either ").append(EXTRA_PACKAGE_NAME).append(" or ").append(EXTRA_PACKAGE_ACTION).toString();
            return;
        }
        if (MavapiAPC.apcDb == null) {
            return;
        }
        TextBuilder.of("Received action '").append(action).append("' for package '").append(packageName).append("'").toString();
        // -1 means unknown, 0 added and 1 removed. Each hash comparison is only a quick filter:
        // equals confirms the match, so a different string with the same hash stays at -1.
        int actionKind = -1;
        int actionHash = action.hashCode();
        if (actionHash != 525384130) {
            if (actionHash == 1544582882 && action.equals("android.intent.action.PACKAGE_ADDED")) {
                actionKind = 0;
            }
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            actionKind = 1;
        }
        if (actionKind == 0) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // Signing certificates on API 28 and later, legacy signatures before
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
                ApkRecord apkRecord = ApkRecord.fromPackageInfo(context, packageManager, packageInfo);
                InstalledApkDao installedApkDao = MavapiAPC.apcDb.getInstalledApkDao();
                ApkRecord[] apkRecords = {apkRecord};
                // The cast reaches the DAO's database and insertion adapter directly, so the
                // insert can run inside an explicit transaction.
                InstalledApkDaoImpl installedApkDaoImpl = (InstalledApkDaoImpl) installedApkDao;
                installedApkDaoImpl.database.beginTransaction();
                try {
                    installedApkDaoImpl.insertionAdapter.insert(apkRecords);
                    installedApkDaoImpl.database.setTransactionSuccessful();
                } finally {
                    // If setTransactionSuccessful was not reached, endTransaction rolls back, so a
                    // failed insert leaves no row behind.
                    installedApkDaoImpl.database.endTransaction();
                }
                // This runs only after the commit, so avkccert is not given a package that the
                // table failed to store.
                MavapiAPC.avkccert.addPackage(packageInfo);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        if (actionKind != 1) {
            TextBuilder.of("Unknown action: '").append(action).append("'").toString();
            return;
        }
        InstalledApkDao installedApkDao;
        try {
            installedApkDao = MavapiAPC.apcDb.getInstalledApkDao();
        }
        catch (Exception exception) {
            return;
        }
        InstalledApkDaoImpl installedApkDaoImpl = (InstalledApkDaoImpl) installedApkDao;
        try {
            installedApkDaoImpl.deleteByPackage(packageName);
            // The certificate entry is removed only after the table delete returns without
            // throwing.
            MavapiAPC.avkccert.removePackage(packageName);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    public static void onAppModified(Context context, String packageName, String action) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_PACKAGE_ACTION, action);
        // JobIntentService expects one job id per service class, so every enqueue for this class
        // must use 1001.
        APCPackageObserver.enqueueWork(context, APCPackageObserver.class, 1001, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // This runs on the service's background worker, so the database work stays off the main
        // thread.
        APCPackageObserver.synchronizePackageInfo(this.getApplicationContext(), intent);
    }
}
