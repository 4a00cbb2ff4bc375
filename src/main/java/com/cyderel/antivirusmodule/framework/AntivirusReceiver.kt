/*
 * Reacts to package and media broadcasts. When a user is logged in, a newly added package is
 * scanned if the network is usable, or logged as not scanned if it is not. A removed package has
 * its infected record deleted and the antivirus state refreshed in the background. A mounted
 * volume triggers a scan of all apps and files.
 */
package com.cyderel.antivirusmodule.framework

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.utils.ScanManager
import com.cyderel.antivirusmodule.utils.scanner.AntivirusStateUtils
import com.cyderel.utils.ConnectionSettings
import com.cyderel.utils.logging.EventTypes
import com.cyderel.utils.logging.EventsLoggingManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AntivirusReceiver(
    private val repository: AntivirusRepository
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                if (repository.isLogin()) {
                    // The data string looks like package:com.example.app, so stripping the prefix
                    // leaves com.example.app. The !! throws when the intent has no data.
                    val packageName = intent.dataString!!.replace("package:", "")
                    if (!ConnectionSettings.canUseNetwork(context)) {
                        // The localized text is a format string whose placeholder receives the
                        // package name.
                        val message = EventTypes.EVENT.AV_COULD_NOT_SCAN.getLocalizedName(context)
                        val formatedMessage = message.format(packageName)
                        EventsLoggingManager.WriteEventWithTimestamp(
                            formatedMessage,
                            EventTypes.EVENT_TYPE.ANTIVIRUS
                        )
                    } else {
                        ScanManager.scanPackage(context.applicationContext, packageName)
                    }
                }
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                // The work runs in GlobalScope, so onReceive returns before the deletion and state
                // refresh finish. Unlike additions, removals do not check login. An update in place
                // keeps the record when the addition that follows cannot rescan it.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) &&
                    !(repository.isLogin() && ConnectionSettings.canUseNetwork(context))) return
                GlobalScope.launch {
                    val packageName = intent.dataString!!.replace("package:", "")
                    repository.deleteInfected(packageName)
                    AntivirusStateUtils.refreshAntivirusState(
                        context = context,
                        repository = repository
                    )
                }
            }
            // Unlike the package cases, this path checks neither login nor network.
            Intent.ACTION_MEDIA_MOUNTED -> {
                ScanManager.scanAllAppsAndFiles(
                    context.applicationContext
                )
            }
        }
    }
}
