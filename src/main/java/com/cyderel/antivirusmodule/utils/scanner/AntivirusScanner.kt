/*
 * Declares suspending scan operations for one app, the SD card, or all apps and files, each
 * yielding a ScanResult or null.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.content.Context
import android.content.pm.ApplicationInfo
import com.cyderel.antivirusmodule.domain.ScanResult

interface AntivirusScanner {

	suspend fun scanApp(serviceContext: Context, appInfo: ApplicationInfo): ScanResult?

	suspend fun scanSdCard(serviceContext: Context): ScanResult?

	suspend fun scanAllAppsAndFiles(
		serviceContext: Context,
		useRemoteScanner: Boolean
	): ScanResult?

}
