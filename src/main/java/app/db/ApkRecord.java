/*
 * Describes one row of installed_apk_info: an APK's metadata together with its cloud verdict.
 * fromPackageInfo builds a row from the package manager, the device policy service and a walk
 * through the APK's zip entries. It leaves category and detection name null and sets expiry to 0.
 * InstalledApkDaoImpl writes and reads the fields in constructor order, so a new column has to be
 * added to the constructor, COLUMNS, bindAll and getAll together.
 */
package app.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.brarilia.mavapi.utils.Hashes;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One APK known to the cloud query (an installed package, or a file path for stored APKs) with
 * the last verdict: category (0 unknown, 1 clean, 2+ infected), detection name and expiry time.
 */
@Entity(tableName = "installed_apk_info")
public class ApkRecord {
    /**
     * Primary key: inserting a record for a package that is already stored replaces that row,
     * because the insert uses INSERT OR REPLACE.
     */
    @PrimaryKey @NonNull @ColumnInfo(name = "package_name") public String packageName;
    @ColumnInfo(name = "version_name") public String versionName;
    @ColumnInfo(name = "version_code") public Integer versionCode;
    @ColumnInfo(name = "package_installer") public String packageInstaller;
    /**
     * Taken from PackageInfo.firstInstallTime, in milliseconds since the epoch; lastUpdateDate
     * comes from lastUpdateTime in the same unit.
     */
    @ColumnInfo(name = "install_date") public long installDate;
    @ColumnInfo(name = "last_update_date") public long lastUpdateDate;
    @ColumnInfo(name = "home_activity") public String homeActivity;
    @ColumnInfo(name = "launcher_activity") public String launcherActivity;
    /**
     * This and the next two Integer fields are used as flags, 1 or 0, when fromPackageInfo fills
     * them.
     */
    @ColumnInfo(name = "launcher_icon_present") public Integer launcherIconPresent;
    @ColumnInfo(name = "device_admin") public Integer deviceAdmin;
    @ColumnInfo(name = "system_app") public Integer systemApp;
    /**
     * -1 below Android N, where ApplicationInfo does not provide minSdkVersion.
     */
    @ColumnInfo(name = "sdk_min_version") public Integer sdkMinVersion;
    @ColumnInfo(name = "sdk_target_version") public Integer sdkTargetVersion;
    @ColumnInfo(name = "sha256") public String sha256;
    /** SHA-256 of each signing certificate, each followed by a comma. */
    @ColumnInfo(name = "certificate_hashes") public String certificateHashes;
    /**
     * Sum of the sizes of all ".dex" entries in the APK; 0 when the APK cannot be opened as a zip.
     */
    @ColumnInfo(name = "dex_size") public Long dexSize;
    @ColumnInfo(name = "apk_size") public Long apkSize;
    @ColumnInfo(name = "category") public Integer category;
    @ColumnInfo(name = "detection_name") public String detectionName;
    /**
     * fromPackageInfo sets this to 0 for a record that has no verdict yet.
     */
    @ColumnInfo(name = "expiry_time") public Long expiryTime;

    /**
     * Arguments follow the column order of InstalledApkDaoImpl.COLUMNS, and getAll relies on that
     * order.
     */
    public ApkRecord(@NonNull String packageName, String versionName, Integer versionCode, String packageInstaller,
                     long installDate, long lastUpdateDate, String homeActivity, String launcherActivity,
                     Integer launcherIconPresent, Integer deviceAdmin, Integer systemApp, Integer sdkMinVersion,
                     Integer sdkTargetVersion, String sha256, String certificateHashes, Long dexSize, Long apkSize,
                     Integer category, String detectionName, Long expiryTime) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageInstaller = packageInstaller;
        this.installDate = installDate;
        this.lastUpdateDate = lastUpdateDate;
        this.homeActivity = homeActivity;
        this.launcherActivity = launcherActivity;
        this.launcherIconPresent = launcherIconPresent;
        this.deviceAdmin = deviceAdmin;
        this.systemApp = systemApp;
        this.sdkMinVersion = sdkMinVersion;
        this.sdkTargetVersion = sdkTargetVersion;
        this.sha256 = sha256;
        this.certificateHashes = certificateHashes;
        this.dexSize = dexSize;
        this.apkSize = apkSize;
        this.category = category;
        this.detectionName = detectionName;
        this.expiryTime = expiryTime;
    }

    /** Record of an installed package, read from the package manager and its APK file; no verdict yet. */
    public static ApkRecord fromPackageInfo(Context context, PackageManager pm, PackageInfo info) {
        ApplicationInfo app = info.applicationInfo;
        // From Android P on, getApkContentsSigners gives the current signers. Older versions read
        // the signatures array, which the package manager fills only when the PackageInfo was
        // requested with signatures.
        Signature[] signers = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? (info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners()) : info.signatures;
        StringBuilder hashes = new StringBuilder();
        if (signers != null) {
            // Two signers give "h1,h2,"; no signers give an empty string.
            for (Signature signer : signers) hashes.append(Hashes.sha256(signer.toByteArray())).append(',');
        }
        // The null check avoids the NullPointerException that new File(null) throws.
        File apk = new File(app.sourceDir == null ? "" : app.sourceDir);
        long dexSize = 0;
        // try-with-resources closes the zip. Any failure, such as a missing file or a file that is
        // not a zip, leaves dexSize at 0 or at the partial sum reached so far.
        try (ZipFile zip = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Matches ".dex" entries anywhere in the archive, not only at the root.
                if (entry.getName().endsWith(".dex")) dexSize += entry.getSize();
            }
        } catch (Exception ignored) {
        }
        // null when the package has no launcher activity; this also sets launcher_icon_present.
        Intent launcher = pm.getLaunchIntentForPackage(info.packageName);
        // The home intent is resolved only inside this package, so home_activity is set only for
        // packages that offer a home screen.
        ResolveInfo home = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(info.packageName), 0);
        String installer;
        try {
            // Throws IllegalArgumentException when the package is not installed; that case is
            // stored as a null installer.
            installer = pm.getInstallerPackageName(info.packageName);
        } catch (IllegalArgumentException e) {
            installer = null;
        }
        android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // apk.length() gives 0 for a missing file. The last three arguments hold an empty verdict:
        // null category, null detection name and expiry 0.
        return new ApkRecord(info.packageName, info.versionName, info.versionCode, installer,
                info.firstInstallTime, info.lastUpdateTime,
                home == null || home.activityInfo == null ? null : home.activityInfo.name,
                launcher == null || launcher.getComponent() == null ? null : launcher.getComponent().getClassName(),
                launcher != null ? 1 : 0, isAdmin(dpm, info.packageName) ? 1 : 0,
                (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? app.minSdkVersion : -1, app.targetSdkVersion,
                Hashes.sha256File(apk), hashes.toString(), dexSize, apk.length(), null, null, 0L);
    }

    private static boolean isAdmin(android.app.admin.DevicePolicyManager dpm, String packageName) {
        // getActiveAdmins returns null when no admin is active.
        if (dpm == null || dpm.getActiveAdmins() == null) return false;
        for (android.content.ComponentName admin : dpm.getActiveAdmins()) {
            // Any active admin component belonging to the package makes it count as a device
            // admin.
            if (admin.getPackageName().equals(packageName)) return true;
        }
        return false;
    }
}
