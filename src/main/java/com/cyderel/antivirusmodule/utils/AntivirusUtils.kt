/*
 * Helpers around scans: a storage permission check, an app-label lookup that falls back to the
 * package name, and an event logger that names the scanned app through that lookup.
 */
package com.cyderel.antivirusmodule.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.cyderel.antivirusmodule.domain.ScanResult
import com.cyderel.utils.logging.EventTypes.EVENT
import com.cyderel.utils.logging.EventTypes.EVENT_TYPE
import com.cyderel.utils.logging.EventsLoggingManager

object AntivirusUtils {

    /**
     * True only when both read and write access to external storage are granted.
     */
    fun hasStoragePermissions(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * The application label, or the package name itself when the package is not installed.
     */
    fun getAppNameForPackage(context: Context, packageName: String): String = try {
        val packageManager = context.packageManager
        packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        packageName
    }

    /**
     * Logs the result of a single-app scan as an antivirus event naming the app.
     */
    fun logAntivirusEvent(context: Context, scanResult: ScanResult) {
        // Any infected item makes the event an infected one; only the first item, infected or
        // clean, names the app.
        val event = if (scanResult.infectedItems.isEmpty()) EVENT.AV_INSTALLED_APP_CLEAN else EVENT.AV_INSTALLED_APP_INFECTED
        // An infected item's filename is used as the package name. Otherwise the first clean
        // item's path is read as an APK to get its package. With neither, nothing is logged.
        val packageName = scanResult.infectedItems.firstOrNull()?.filename
            ?: scanResult.cleanItems.firstOrNull()?.let { context.packageManager.getPackageArchiveInfo(it.itemPath, 0)?.packageName }
            ?: return
        // The event's localized name is a format string that receives the app label.
        EventsLoggingManager.WriteEventWithTimestamp(
            String.format(event.getLocalizedName(context), getAppNameForPackage(context, packageName)),
            EVENT_TYPE.ANTIVIRUS
        )
    }
}
