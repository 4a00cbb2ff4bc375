/*
 * Runs antivirus scans of installed APKs and external storage files through a pool of
 * MavapiScanner instances, collecting counts and detections into one shared ScanResult. Entry
 * points that start a new scan set scanType and hand a block to executeScanningMethod, which
 * resets the result and counters, runs the block, joins every coroutine recorded in scanJobList
 * and then destroys the scanners. The blocks launch coroutines that first await the local and
 * remote engine initialisation begun at construction. They then walk storage volumes file by file,
 * submit APK paths to local scanners, or query the remote service. A non-empty scanners list marks
 * a scan in progress, which scanApp and scanSdCard check before starting.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.content.Context
import android.content.pm.ApplicationInfo
import com.brarilia.mavapi.MavapiAPC
import com.brarilia.mavapi.MavapiCallbackData
import com.brarilia.mavapi.MavapiException
import com.brarilia.mavapi.MavapiScanner
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.domain.ScanResult
import com.cyderel.antivirusmodule.domain.ScanType
import java.io.File
import java.util.Stack
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext

class MavapiAntivirusScanner(repository: AntivirusRepository, applicationContext: Context) : AntivirusScanner {

    /**
     * Replaced at the start of every executeScanningMethod run; listeners built by addNewScanner
     * capture whichever instance is current at that moment.
     */
    private var scanResult = ScanResult()
    /**
     * Every launched scan coroutine is recorded here so executeScanningMethod can join them and
     * destroyAllScanners can cancel them.
     */
    private var scanJobList: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue()
    private var scanType: ScanType = ScanType.SCAN_FULL
    private var scanners = ArrayList<MavapiScanner>()

    /**
     * Round-robin position for getNextAvailableScanner, reset to zero for each scan.
     */
    private var scannerCounter = AtomicLong(0)
    /**
     * Sum of the file lengths seen by doScanning, converted to whole gigabytes when a scan ends.
     */
    private var scannedBytes = AtomicLong(0)
    /**
     * Taken by compareAndSet in scanAllAppsAndFiles so two full scans cannot overlap.
     */
    private val isFullScanRunning = AtomicBoolean(false)

    /**
     * Starts in the background when the object is built; a null result from ScannerUtils counts as
     * false, and scans await it before using local scanners.
     */
    private val isLocalScannerInit: Deferred<Boolean> = GlobalScope.async { ScannerUtils.initLocalScanner(applicationContext).also { "Local Scanner Init : $it ".logd() } ?: false }
    private val isRemoteScannerInit: Deferred<Boolean> = GlobalScope.async { ScannerUtils.initRemoteScanner(applicationContext).also { "Remote Scanner Init : $it ".logd() } ?: false }
    /**
     * Five-thread pool used only for the per-APK local scans.
     */
    private val scanDispatcher = newFixedThreadPoolContext(SCAN_APPS_THREAD_COUNT, ANTIVIRUS_SCAN_APPS_THREAD_NAME)

    /**
     * If the engine throws MavapiException, the error is logged and the list is left unchanged, so
     * callers must cope with an empty list.
     */
    private fun addNewScanner(serviceContext: Context) {
        try {
            val scanner = MavapiScanner().apply {
                setScannerListener(AntivirusScannerListener(serviceContext, scanResult))
            }
            synchronized(this) {
                scanners.add(scanner)
            }
        } catch (e: MavapiException) {
            "MAVAPI Exception : ${e.localizedMessage}".loge()
        }
    }

    /**
     * Swaps in fresh empty collections after a failed scan so the next scan starts without
     * leftover scanners or jobs.
     */
    private fun destroyForGood() {
        scanners = ArrayList()
        scanJobList = ConcurrentLinkedQueue()
    }

    /**
     * Walks depth-first with an explicit stack rather than recursion, so deep trees cannot
     * overflow the call stack; forceStopped is checked before each pop, so a stop ends the walk at
     * the next entry.
     */
    private fun doScanning(serviceContext: Context, path: String) {
        val paths = Stack<File>().apply { push(File(path)) }
        while (!paths.empty() && !scanResult.forceStopped) {
            val file = paths.pop()
            if (file.isDirectory) {
                // list() returns null for unreadable directories or on I/O errors; such
                // directories are skipped.
                file.list()?.forEach {
                    paths.push(File(file, it))
                }
            } else {
                getNextAvailableScanner(serviceContext)?.scan(file.absolutePath)
                scannedBytes.addAndGet(file.length())
            }
        }
    }

    /**
     * Holds the same monitor as addNewScanner and destroyAllScanners, so picking, adding and
     * destroying scanners never interleave; a scanner is created on demand when none exist.
     */
    private fun getNextAvailableScanner(serviceContext: Context): MavapiScanner? {
        synchronized(this) {
            if (scanners.isEmpty()) {
                addNewScanner(serviceContext)
            }
            // The counter is incremented before the modulo, so three scanners are picked as 1, 2,
            // 0, 1 and a single scanner always as index 0.
            return if (scanners.isEmpty()) null else scanners[(scannerCounter.addAndGet(1) % scanners.size).toInt()]
        }
    }

    /**
     * One scanner is added at once so getNextAvailableScanner can hand it out immediately; the
     * launched coroutines add the rest.
     */
    private fun initScannersList(serviceContext: Context) {
        addNewScanner(serviceContext)

        // The range is inclusive, so six coroutines launch, giving up to seven scanners in total.
        for (i in 0..SCAN_APPS_THREAD_COUNT) {
            scanJobList.add(
                GlobalScope.launch {
                    addNewScanner(serviceContext)
                }
            )
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun scanAppWithLocalScanner(serviceContext: Context, path: String) {
        // Recorded so executeScanningMethod's joinAll waits for this APK's scan.
        scanJobList.add(
            GlobalScope.launch(scanDispatcher) {
                val data = MavapiCallbackData().apply {
                    userCallbackData = MavapiUserCallbackData(false, path)
                    filePath = path
                }

                getNextAvailableScanner(serviceContext)?.scan(data)
            }
        )
    }

    /**
     * Once forceStopped is set, no more APKs are submitted; scans already launched carry on.
     */
    private fun scanAppsWithLocalScanner(serviceContext: Context) {
        val apps = ScannerUtils.getInstalledApps(serviceContext)

        for (packageInfo in apps) {
            if (scanResult.forceStopped) return
            val apkPath = packageInfo.sourceDir
            scanAppWithLocalScanner(serviceContext, apkPath)
        }
    }

    private suspend fun scanAppsWithRemoteScanner(serviceContext: Context, packageName: String? = null) {
        try {
            // A null or empty packageName passes null, which queries every installed APK;
            // otherwise only that package is queried.
            val apcResults = MavapiAPC.queryInstalledAPKsSync(if (packageName.isNullOrEmpty()) null else listOf(packageName))
            val jobsList = ArrayList<Long>(apcResults.size)
            val packagesManager = serviceContext.packageManager

            // An exception for any package, such as getPackageInfo failing, jumps to the outer
            // catch and skips the remaining results.
            apcResults.values.forEach { res ->
                val apkPath = packagesManager.getPackageInfo(res.pkgName, 0).applicationInfo.sourceDir
                // Status 1 is clean, 2 and above is infected, anything else is inconclusive
                when {
                    res.status == 1 -> {
                        scanResult.clean.incrementAndGet()
                        "APC scan result for ${res.pkgName}: Clean".logd()
                    }
                    res.status >= 2 -> {
                        scanResult.infected.incrementAndGet()
                        val item = InfectedItem(
                            false,
                            scanType.name,
                            ScannerUtils.getCurrentDateTime(),
                            res.pkgName,
                            malwareType = "REMOTE_SCAN",
                            detection = "REMOTE_SCAN",
                            malwareName = res.detection
                        )
                        scanResult.infectedItems.add(item)
                        "APC scan result for ${res.pkgName}: Infected - ${res.detection}".logd()
                    }
                    else -> {
                        "APC scan result for ${res.pkgName}: Inconclusive".logd()
                        try {
                            // The app waits for the local init, then gets a local scan.
                            if (isLocalScannerInit.await()) scanAppWithLocalScanner(serviceContext, apkPath)
                        } catch (e: Exception) {
                            "MavapiAntivirusScanner - Exception: ${e.message}".loge()
                        }
                    }
                }
                // totalApks counts every result, including inconclusive ones passed on to the
                // local scanner.
                jobsList.add(scanResult.totalApks.incrementAndGet().toLong())
            }
        } catch (e: Exception) {
            "MavapiAntivirusScanner - Exception: ${e.message}".loge()
        }
    }

    private fun scanFiles(serviceContext: Context) {
        val externalStoreVolumes = ScannerUtils.getExternalStorageVolumes(serviceContext, scanType)

        // Because forEach is inline, this return leaves scanFiles itself, so no further volumes
        // are launched after a stop; a null path skips only that volume.
        externalStoreVolumes?.forEach { path ->
            if (scanResult.forceStopped) return
            path ?: return@forEach
            // Each volume is walked in its own coroutine, in parallel with the others.
            scanJobList.add(
                GlobalScope.launch {
                    doScanning(serviceContext, path)
                }
            )
        }
    }

    /**
     * Errors are logged per scanner, so one failure does not leave the rest running; clearing the
     * list then marks this object idle for scanApp and scanSdCard before the recorded jobs are
     * cancelled and awaited.
     */
    suspend fun destroyAllScanners() {
        synchronized(this) {
            scanners.forEach {
                try {
                    if (!it.isDestroyed) {
                        it.stop()
                        it.destroy()
                    }
                } catch (e: Exception) {
                    "MAVAPI Exception : ${e.localizedMessage}".loge()
                }
            }
        }

        scanners.clear()
        scanJobList.forEach { it.cancelAndJoin() }
    }

    suspend fun executeScanningMethod(scanningMethod: suspend () -> Unit): ScanResult {
        try {
            // The new result is tagged with the scanType the caller set before this call.
            scanResult = ScanResult().apply { this.scanType = this@MavapiAntivirusScanner.scanType }

            scannerCounter = AtomicLong(0)
            scannedBytes = AtomicLong(0)
            val currentResult = scanResult
            val startTime = System.currentTimeMillis()

            scanningMethod()

            try {
                scanJobList.joinAll()
                currentResult.scanningTime = System.currentTimeMillis() - startTime
                // Integer division by one billion truncates, so 2,500,000,000 bytes gives 2.
                scanResult.totalScannedSize = scannedBytes.get() / BYTES_IN_GIGABYTE
                destroyAllScanners()
            } catch (e: Exception) {
                // NonCancellable lets cleanup finish while this coroutine is being cancelled;
                // cancellation is rethrown afterwards, while other exceptions end here and the
                // partial scanResult is returned.
                withContext(NonCancellable) { destroyAllScanners() }
                destroyForGood()
                if (e is CancellationException) throw e
            }
        } catch (e: Exception) {
            withContext(NonCancellable) { destroyAllScanners() }
            destroyForGood()
            if (e is CancellationException) throw e
        }
        return scanResult
    }

    override suspend fun scanAllAppsAndFiles(serviceContext: Context, useRemoteScanner: Boolean): ScanResult? {
        // Returns null without scanning while scanners exist or another full scan holds the flag.
        if (scanners.isNotEmpty() || !isFullScanRunning.compareAndSet(false, true)) return null
        scanType = ScanType.SCAN_FULL

        return try { executeScanningMethod {
            scanJobList.add(
                GlobalScope.launch {
                    // If local init fails, this coroutine does nothing, and apps are covered only
                    // by the second coroutine through the remote engine.
                    if (isLocalScannerInit.await()) {
                        initScannersList(serviceContext)
                        scanFiles(serviceContext)
                    } else return@launch
                    // Apps go through exactly one path. If remote init failed, they are scanned
                    // locally here. If it succeeded, the second coroutine scans them remotely when
                    // useRemoteScanner is true, and locally otherwise.
                    if (!isRemoteScannerInit.await()) scanAppsWithLocalScanner(serviceContext)
                }
            )

            scanJobList.add(
                GlobalScope.launch {
                    if (!isRemoteScannerInit.await()) return@launch
                    if (useRemoteScanner) scanAppsWithRemoteScanner(serviceContext)
                    else if (isLocalScannerInit.await()) scanAppsWithLocalScanner(serviceContext)
                }
            )
        } } finally {
            // Cleared even when the scan throws, so later full scans are not blocked.
            isFullScanRunning.set(false)
        }
    }

    /**
     * When idle, this runs a package scan that prefers the local engine and falls back to the
     * remote query. Otherwise the APK is queued onto the running scan's scanners and null is
     * returned, because its findings go into that scan's result.
     */
    override suspend fun scanApp(serviceContext: Context, appInfo: ApplicationInfo): ScanResult? =
        if (scanners.isEmpty() && !isFullScanRunning.get()) {
            scanType = ScanType.SCAN_PACKAGE

            executeScanningMethod {
                if (isLocalScannerInit.await()) {
                    addNewScanner(serviceContext)
                    val apkPath = appInfo.sourceDir
                    scanAppWithLocalScanner(serviceContext, apkPath)
                } else if (isRemoteScannerInit.await()) scanAppsWithRemoteScanner(serviceContext, appInfo.packageName)
            }
        } else {
            if (isLocalScannerInit.await()) {
                val apkPath = appInfo.sourceDir
                scanAppWithLocalScanner(serviceContext, apkPath)
            }
            null
        }

    override suspend fun scanSdCard(serviceContext: Context): ScanResult? {
        // While another scan runs (scanApp's test), nothing starts and null is returned: unlike
        // an app, a whole card is not queued onto that scan.
        if (scanners.isNotEmpty() || isFullScanRunning.get()) return null
        scanType = ScanType.SCAN_SDCARD
        return executeScanningMethod {
            scanJobList.add(
                GlobalScope.launch {
                    if (isLocalScannerInit.await()) {
                        initScannersList(serviceContext)
                        scanFiles(serviceContext)
                    }
                }
            )
        }
    }

    companion object {
        private const val SCAN_APPS_THREAD_COUNT = 5
        private const val ANTIVIRUS_SCAN_APPS_THREAD_NAME = "ANTIVIRUS_SCAN_APPS_THREAD_NAME"
        /**
         * Decimal gigabyte, used to convert scannedBytes for totalScannedSize.
         */
        private const val BYTES_IN_GIGABYTE = 1000000000L
    }
}
