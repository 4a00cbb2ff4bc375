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
     * Never throws to the caller. A bad intent, a missing database or any failure returns without
     * changing anything.
     */
    public static void synchronizePackageInfo(Context context, @NonNull Intent intent) {
        String string = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String string2 = intent.getStringExtra(EXTRA_PACKAGE_ACTION);
        if (string == null || string2 == null) {
            String string3 = LOG_TAG;
            TextBuilder.of("Bad Intent. Missing either ").append(EXTRA_PACKAGE_NAME).append(" or ").append(EXTRA_PACKAGE_ACTION).toString();
            return;
        }
        // Nothing is synced until MavapiAPC has a database.
        if (MavapiAPC.apcDb == null) {
            String string4 = LOG_TAG;
            return;
        }
        String string5 = LOG_TAG;
        TextBuilder.of("Received action '").append(string2).append("' for package '").append(string).append("'").toString();
        // -1 means unknown, 0 means added and 1 means removed. The hash test only narrows the
        // match. equals confirms it, so a colliding string still counts as unknown.
        int n = -1;
        int n2 = string2.hashCode();
        if (n2 != 525384130) {
            if (n2 == 1544582882 && string2.equals("android.intent.action.PACKAGE_ADDED")) {
                n = 0;
            }
        } else if (string2.equals("android.intent.action.PACKAGE_REMOVED")) {
            n = 1;
        }
        if (n == 0) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // Signing certificates on API 28 and later, legacy signatures before
                PackageInfo packageInfo = packageManager.getPackageInfo(string, Build.VERSION.SDK_INT >= 28 ? 134217728 : 64);
                ApkRecord apkRecord = ApkRecord.fromPackageInfo(context, packageManager, packageInfo);
                InstalledApkDao installedApkDao = MavapiAPC.apcDb.getInstalledApkDao();
                ApkRecord[] apkRecords = {apkRecord};
                InstalledApkDaoImpl installedApkDaoImpl = (InstalledApkDaoImpl) installedApkDao;
                // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
                // finally rolls the insert back.
                installedApkDaoImpl.database.beginTransaction();
                try {
                    installedApkDaoImpl.insertionAdapter.insert(apkRecords);
                    installedApkDaoImpl.database.setTransactionSuccessful();
                } finally {
                    installedApkDaoImpl.database.endTransaction();
                }
                // The certificate list is updated only after the row is committed. Any earlier
                // exception skips both, including a package that is gone again before this work
                // ran.
                MavapiAPC.avkccert.addPackage(packageInfo);
                return;
            }
            catch (Exception exception) {
                String string6 = LOG_TAG;
                return;
            }
        }
        if (n != 1) {
            String string7 = LOG_TAG;
            StringBuilder stringBuilder = TextBuilder.of("Unknown action: '");
            stringBuilder.append(string2);
            stringBuilder.append("'");
            stringBuilder.toString();
            return;
        }
        InstalledApkDao installedApkDao;
        try {
            installedApkDao = MavapiAPC.apcDb.getInstalledApkDao();
        }
        catch (Exception exception) {
            String string8 = LOG_TAG;
            return;
        }
        // Delete the row first and then the certificate entry. If the delete throws, the
        // certificate entry stays.
        InstalledApkDaoImpl installedApkDaoImpl = (InstalledApkDaoImpl) installedApkDao;
        try {
            installedApkDaoImpl.deleteByPackage(string);
            MavapiAPC.avkccert.removePackage(string);
            return;
        }
        catch (Exception exception) {
            String string9 = LOG_TAG;
            return;
        }
    }

    /**
     * All calls share job id 1001, since JobIntentService needs the same id for every enqueue of
     * one service class.
     */
    public static void onAppModified(Context context, String string, String string2) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PACKAGE_NAME, string);
        intent.putExtra(EXTRA_PACKAGE_ACTION, string2);
        APCPackageObserver.enqueueWork(context, APCPackageObserver.class, 1001, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        APCPackageObserver.synchronizePackageInfo(this.getApplicationContext(), intent);
    }
}
