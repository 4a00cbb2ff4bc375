/*
 * Folds each scan callback into a shared ScanResult: every callback raises the total, then the
 * item counts as infected, unknown or clean, with infected ones recorded as InfectedItem and clean
 * apps kept.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.content.Context
import com.brarilia.mavapi.MavapiCallbackData
import com.brarilia.mavapi.MavapiMalwareInfo
import com.brarilia.mavapi.MavapiScanner
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.domain.ScanResult

class AntivirusScannerListener(private val context: Context, private var scanResult: ScanResult) : MavapiScanner.ScannerListener {

    override fun onScanComplete(mavapiCallbackData: MavapiCallbackData) {

        val malwareInfos: ArrayList<MavapiMalwareInfo>? = mavapiCallbackData.malwareInfos
        scanResult.totalApks.incrementAndGet()
        if (malwareInfos != null) {
            val filePath = buildString { append("onScanComplete INFECTED FILE : ").append(mavapiCallbackData.filePath) }
            // Items scanned without user callback data are treated as files.
            val isFile = if (mavapiCallbackData.userCallbackData != null) {
                (mavapiCallbackData.userCallbackData as MavapiUserCallbackData).isFile
            } else true

            //make name for app
            val packageName = if (isFile) mavapiCallbackData.filePath else {
                // For apps, the package name is read from the archive at filePath; if that lookup
                // returns null the name is Unknown.
                context.packageManager.getPackageArchiveInfo(mavapiCallbackData.filePath, 0)?.packageName ?: "Unknown"
            }
            val infectedItem = InfectedItem(
                isFile = isFile, scanType = scanResult.scanType.name,
                date = ScannerUtils.getCurrentDateTime(), filename = packageName,
                malwareName = malwareInfos[0].name,
                malwareType = malwareInfos[0].type,
                detection = malwareInfos[0].message,
            )

            scanResult.infected.incrementAndGet()
            // Locks this listener so concurrent adds from its callbacks do not interleave.
            synchronized(this) {
                scanResult.infectedItems.add(infectedItem)
            }
		}
        else if (mavapiCallbackData.errorCode != 0) {
            // No malware but a nonzero error code counts as unknown, e.g. errorCode 3 with null
            // malwareInfos raises only totalApks and unknown.
            scanResult.unknown.incrementAndGet()
		}
        else {

            if(mavapiCallbackData.userCallbackData != null){
				val cUserData = mavapiCallbackData.userCallbackData as MavapiUserCallbackData
                // Only apps are kept in cleanItems; clean files only raise the clean count.
                if(!cUserData.isFile){
                    synchronized(this) {
                        scanResult.cleanItems.add(cUserData)
                    }
                }
			}
            scanResult.clean.incrementAndGet()
		}
	}

    override fun onScanError(mavapiCallbackData: MavapiCallbackData) {
        val error = "Scan error: ${mavapiCallbackData}.filePath"
	}

}
