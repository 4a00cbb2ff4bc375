/*
 * Runs antivirus scans in the background as a started Android service and reports their outcome.
 * The companion starter sends an intent that may carry a package name. onStartCommand gets the
 * repository and scanner from Koin, checks storage permission and login, and hands either a
 * single-app scan or a full scan to executeScanningMethod. That launches a coroutine which runs
 * the scan and passes the result to processScanResults, which stores infected items, updates clean
 * or infected state, logs and notifies, or handles a user cancellation. A shared atomic counter of
 * running scans decides when the service stops itself.
 */
package com.cyderel.antivirusmodule.utils

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.IBinder
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.domain.ScanResult
import com.cyderel.antivirusmodule.domain.ScanType
import com.cyderel.antivirusmodule.framework.notifications.AntivirusScanResultNotifications
import com.cyderel.antivirusmodule.utils.scanner.AntivirusKoinModuleManager
import com.cyderel.antivirusmodule.utils.scanner.AntivirusScanner
import com.cyderel.antivirusmodule.utils.scanner.AntivirusStateUtils
import com.cyderel.utils.logging.EventTypes.EVENT
import com.cyderel.utils.logging.EventTypes.EVENT_TYPE
import com.cyderel.utils.logging.EventsLoggingManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import java.util.concurrent.atomic.AtomicInteger

class ScanService : Service(), KoinComponent {

    private lateinit var repository: AntivirusRepository
    private lateinit var scanner: AntivirusScanner
    /**
     * Counts scans this instance launched that have not finished, so overlapping starts keep the
     * service alive; for example two starts give 2, the first finishing leaves 1 and the service
     * runs on, the second gives 0 and stopSelf is called.
     */
    private val runningScans = AtomicInteger(0)

    companion object {
        // A non-null package name requests a single-app scan and null requests a full scan of apps
        // and files; the start event is logged whether or not the service later passes its
        // permission and login checks.
        fun startScanService(context: Context, packageName: String? = null) {
            val scanIntent = Intent(context, ScanService::class.java)
            if (packageName != null) {
                scanIntent.putExtra("EXTRA_SCAN_PACKAGE_NAME", packageName)
            }
            context.startService(scanIntent)

            EventsLoggingManager.WriteEventWithTimestamp(
                EVENT.SCANN_STARTING.getLocalizedName(context),
                EVENT_TYPE.ANTIVIRUS
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Modules are loaded and dependencies fetched on every start command, so the lateinit
        // fields are set before any scan coroutine reads them.
        AntivirusKoinModuleManager.loadKoinAntivirusModules()
        repository = getKoin().get<AntivirusRepository>()
        scanner = getKoin().get<AntivirusScanner>()

        // Without both storage permission and a logged-in user, the service stops without
        // scanning.
        if (AntivirusUtils.hasStoragePermissions(this) && repository.isLogin()) {
            val packageName = intent?.getStringExtra("EXTRA_SCAN_PACKAGE_NAME")
            if (packageName != null) {
                val installedApp: ApplicationInfo =
                    packageManager.getApplicationInfo(packageName, 0)
                executeScanningMethod(ScanType.SCAN_PACKAGE) {
                    scanner.scanApp(this, installedApp)
                }
            } else {
                executeScanningMethod(ScanType.SCAN_FULL) {
                    scanner.scanAllAppsAndFiles(this, true)
                }
            }
        } else {
            "doWork: ERROR - hasStorage = ${AntivirusUtils.hasStoragePermissions(this)} or isLogin = ${repository.isLogin()}"
            stopSelf()
        }
        // START_STICKY lets the system recreate the service after it is killed; the restart intent
        // may then be null, which leads to the full-scan branch.
        return START_STICKY
    }

    /**
     * The counter is raised before the coroutine launches, so a scan that finishes quickly cannot
     * bring the count to zero while another start is still being set up.
     */
    private fun executeScanningMethod(scanType: ScanType, scanningMethod: suspend () -> ScanResult?) {
        runningScans.incrementAndGet()
        GlobalScope.launch {
            // The scanning state is set before the scan runs; this@ScanService is needed because
            // inside launch, this is the coroutine scope.
            AntivirusStateUtils.setScanningState(this@ScanService, scanType, repository)
            val results = scanningMethod()
            "time elapsed ${results?.scanType}: ${results?.scanningTime?.div(1000)}sec  Size: ${results?.totalScannedSize} Gb "
            processScanResults(results)
            // The service stops once no scan it started is still running.
            if (runningScans.decrementAndGet() == 0) stopSelf()
        }
    }

    /**
     * A null result or a logged-out user skips all reporting; a force-stopped scan only logs,
     * notifies and refreshes state.
     */
    suspend fun processScanResults(scanResults: ScanResult?) {
        if (scanResults == null) {
            return
        }
        if (!repository.isLogin()) {
            return
        }
        if (scanResults.forceStopped) {
            showUserCanceledScan()
        } else {
            //store info on infected items
            storeInfectedItemsList(scanResults.infectedItems)
            // If updating state or logging throws, the state is recomputed from the repository and
            // the result notification is still shown.
            try {
                updateAntivirusState(scanResults)
                logAntivirusScanResult(scanResults)
            } catch (e: java.lang.Exception) {
                AntivirusStateUtils.refreshAntivirusState(applicationContext,repository)
                "Exception caught :  ${e.localizedMessage} StackTrace : ${e.stackTrace}"
            }
            showScanResultNotification(scanResults)
        }
    }

    /**
     * Items are saved locally before they are sent, so a failed save also skips the send; any
     * exception is caught here, so processScanResults carries on.
     */
    suspend fun storeInfectedItemsList(infectedItemsList: java.util.ArrayList<InfectedItem>) {
        try {
            if (infectedItemsList.isEmpty()) {
                return
            }
            repository.addInfectedList(infectedItemsList)
            repository.sendInfectedItems(infectedItemsList)
        } catch (e: Exception) {
        "Scan result Exception caught :  ${e.localizedMessage} StackTrace : ${e.stackTrace}"
        }
    }

    private fun showUserCanceledScan() {
        val notifyMessage =
            resources.getString(R.string.main_av_on_scan_cancelled_by_user)
        EventsLoggingManager.WriteEventWithTimestamp(notifyMessage, EVENT_TYPE.ANTIVIRUS)
        AntivirusScanResultNotifications.showNotificationUserCanceledScan(this)
        AntivirusStateUtils.refreshAntivirusState(applicationContext,repository)
    }

    private fun updateAntivirusState(scanResults: ScanResult) {
        // Clean only when this scan found nothing and the repository holds no infected entries
        // from earlier scans.
        if (scanResults.infectedItems.isEmpty() && repository.getAllInfected().isEmpty()) {
            AntivirusStateUtils.setCleanState(applicationContext, repository, scanResults)
        } else {
            AntivirusStateUtils.setInfectedState(applicationContext, repository, scanResults)
        }
    }

    private fun logAntivirusScanResult(scanResults: ScanResult) {
        if (scanResults.scanType == ScanType.SCAN_PACKAGE) {
            AntivirusUtils.logAntivirusEvent(this, scanResults)
        }
        // The localized template receives the APK count and then the infected count.
        val msg = String.format(EVENT.SCANN_FINISHED.getLocalizedName(this),scanResults.totalApks, scanResults.infected.get())
        EventsLoggingManager.WriteEventWithTimestamp(msg, EVENT_TYPE.ANTIVIRUS)
    }

    private fun showScanResultNotification(scanResults: ScanResult) {
        // The Boolean each branch yields is discarded, so scan types other than these three show
        // no notification.
        when (scanResults.scanType) {
            ScanType.SCAN_PACKAGE -> {
                AntivirusScanResultNotifications.showScanPackageNotification(this, scanResults)
                true
            }
            ScanType.SCAN_SDCARD, ScanType.SCAN_FULL -> {
                AntivirusScanResultNotifications.onDemandNotification(this, scanResults)
                true
            }
            else -> {
                false
            }
        }
    }
}
