/*
 * Gives a display name for a file path by letting the package manager parse the file as an app
 * archive and reading its label.
 */
package com.cyderel.mobile.mobilesecurity.dataupload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkNameResolver {
    /** The app's label when the file is an APK, else the path itself. */
    public static String getName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null)
            return apkPath;
        // Both source paths are set to the file before the label lookup, so the label resource is
        // loaded from the archive itself.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return String.valueOf(pm.getApplicationLabel(info.applicationInfo));
    }
}
