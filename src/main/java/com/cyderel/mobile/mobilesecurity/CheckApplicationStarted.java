/*
 * A thread that, when run, scans the running app processes once, looking for foreground processes
 * whose first package differs from the last one recorded. For each such package it loads the
 * package info with permissions through getInfoFromPackageName, which wraps the result in an
 * ApkInfo. A package that is not a system app and has both a version name and requested
 * permissions becomes the new currentApp, and two status strings are built for it. currentApp is
 * local to run, so each run starts with no recorded package.
 */
package com.cyderel.mobile.mobilesecurity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class CheckApplicationStarted extends Thread {

    public Context context;

    public CheckApplicationStarted(Context context) {
        this.context = context;
    }

    /**
     * Loads the package with GET_PERMISSIONS so requestedPermissions is filled in. It also copies
     * the label, icon and version fields into a new ApkInfo. It returns null when the package
     * manager throws NameNotFoundException, for example when the package was uninstalled after the
     * process list was read, so callers must null-check.
     */
    public ApkInfo getInfoFromPackageName(String packageName, Context context) {
        ApkInfo apk;
        apk = new ApkInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            apk.appname = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            apk.pname = packageInfo.packageName;
            apk.versionName = packageInfo.versionName;
            apk.versionCode = packageInfo.versionCode;
            apk.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            apk.setP(packageInfo);
            return apk;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        // Starts empty, so the first qualifying foreground package is compared against "" and
        // processed; a later process whose first package matches the recorded one is skipped.
        String currentApp = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : processInfos) {
            // Any exception for one process, such as an empty pkgList, is caught here so the loop
            // moves on to the next process.
            try {
                if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (!currentApp.equals(runningProcess.pkgList[0])) {
                        ApkInfo apkinfo = getInfoFromPackageName(runningProcess.pkgList[0], context);
                        if (apkinfo != null) {
                            // Masking with FLAG_SYSTEM keeps only apps that are not part of the
                            // system image.
                            if ((apkinfo.getP().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                                if (apkinfo.getP().versionName != null && apkinfo.getP().requestedPermissions != null) {
                                    currentApp = runningProcess.pkgList[0];
                                    final String s = "Kill app: " + currentApp;
                                    final String text2 = "Start app: " + currentApp;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds display fields copied from a PackageInfo and the PackageInfo itself; getP and setP
     * read and write the latter, which run uses for flags, versionName and requestedPermissions.
     */
    class ApkInfo {
        public String appname;
        public String pname;
        public String versionName;
        public int versionCode;
        public Drawable icon;
        public PackageInfo packageInfo;

        public ApkInfo() {
        }

        public PackageInfo getP() {
            return packageInfo;
        }

        public void setP(PackageInfo p) {
            this.packageInfo = p;
        }
    }

}
