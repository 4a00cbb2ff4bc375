/*
 * When the device finishes booting, starts a full scan of apps and files and then the antivirus
 * foreground service.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.cyderel.antivirusmodule.framework.AntivirusForegroundService
import com.cyderel.antivirusmodule.utils.ScanManager

class BootCompleteReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other broadcast actions delivered here are ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            ScanManager.scanAllAppsAndFiles(context)
            ContextCompat.startForegroundService(context,Intent(context, AntivirusForegroundService::class.java))
        }
    }
}
