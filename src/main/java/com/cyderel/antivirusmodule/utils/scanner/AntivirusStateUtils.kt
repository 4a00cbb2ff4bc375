/*
 * Keeps the repository's antivirus state in step with scans. Finished scans write CLEAN or
 * INFECTED at 100 percent, and a running scan gets a simulated percentage that climbs toward 90.
 * All state writes run on background coroutines, one at a time under a shared mutex. Every change
 * bumps a generation counter, so an older progress tick sees the mismatch and neither writes nor
 * reschedules. Ticks after the first are posted on a dedicated handler thread and paced by scan
 * durations remembered from earlier finished scans.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.domain.AntivirusState
import com.cyderel.antivirusmodule.domain.AntivirusStatus
import com.cyderel.antivirusmodule.domain.ScanResult
import com.cyderel.antivirusmodule.domain.ScanType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicInteger

class AntivirusStateUtils {
    companion object {
        /**
         * Started once when the companion is first used; its looper runs every progress tick after
         * the first.
         */
        private val handlerThread = HandlerThread("HandlerThread", Process.THREAD_PRIORITY_URGENT_AUDIO).apply { start()}
        private val handler = Handler(handlerThread.looper)
        /**
         * Begins as a no-op so stopUpdatingPercentage has something to remove before any scan;
         * setScanningState replaces it on each new scan.
         */
        private var updatePercentageRunnable: Runnable = UpdatePercentageRunnable()
        private val stateMutex = Mutex()
        /**
         * Incremented by each state change; a progress runnable captures the value and stops once
         * it differs.
         */
        private val stateGeneration = AtomicInteger(0)
        private fun executeChangeStateMethod(changeStateMethod: suspend () -> Unit) {
            // Bumped before launching so a tick for the old scan drops its write even if it fires
            // before this coroutine takes the lock.
            stateGeneration.incrementAndGet()
            stopUpdatingPercentage()
            // The change runs later under the mutex, so callers return before the state is
            // written.
            GlobalScope.launch(Dispatchers.Default) { stateMutex.withLock { changeStateMethod() } }
        }
        /**
         * Maps progress to a stage label: for example 47 falls in 41..60 and gets the database
         * text, and values above 60 get the cloud text.
         */
        private fun getScanningMessage(context: Context, percentQty: Int) = when(percentQty) {
            in 0..20 -> context.resources.getString(R.string.main_av_package_list)
            in 21..40 -> context.resources.getString(R.string.main_av_analyzing)
            in 41..60 -> context.resources.getString(R.string.main_av_update_database)
            else -> context.resources.getString(R.string.main_av_asking_cloud)
        }
        private fun stopUpdatingPercentage() = handler.removeCallbacks(updatePercentageRunnable)
        private fun updateHeuristic(repository: AntivirusRepository, scanResult: ScanResult?) {
            // Missing or force-stopped results leave the remembered durations and timestamp
            // untouched.
            if (scanResult == null || scanResult.forceStopped) return
            val antivirusHeuristic = repository.getAntivirusHeuristic()
            when(scanResult.scanType) {
                // The last run time plus five seconds becomes the expected duration, e.g. 30000 ms
                // becomes 35000 ms; other scan types only refresh the timestamp.
                ScanType.SCAN_SDCARD -> antivirusHeuristic.scanSdCardMillis = scanResult.scanningTime + 5000
                ScanType.SCAN_FULL -> antivirusHeuristic.scanAllMillis = scanResult.scanningTime + 5000
                else -> {}
            }
            antivirusHeuristic.timeSinceLastScan = System.currentTimeMillis()
            repository.setAntivirusHeuristic(antivirusHeuristic)
        }
        fun refreshAntivirusState(context: Context, repository: AntivirusRepository) {
            executeChangeStateMethod {
                // Both branches call executeChangeStateMethod again, which bumps the generation
                // and launches a second coroutine that gets the lock after this block returns.
                if (repository.getAllInfected().isNotEmpty()) {
                    setInfectedState(context, repository, null)
                } else {
                    setCleanState(context, repository, null)
                }
            }
        }
        fun setCleanState(context: Context, repository: AntivirusRepository, scanResult: ScanResult?) {
            // Runs on the calling thread, outside the mutex-guarded state write.
            updateHeuristic(repository, scanResult)
            executeChangeStateMethod {
                repository.setAntivirusState(
                    AntivirusState(
                        AntivirusStatus.CLEAN,
                        100,
                        context.resources.getString(R.string.av_scan_result_no_malware),
                        0
                    )
                )
            }
        }
        fun setInfectedState(context: Context, repository: AntivirusRepository, scanResult: ScanResult?) {
            updateHeuristic(repository, scanResult)
            // The infected count comes from the scan result, or 0 when there is none.
            executeChangeStateMethod {
                repository.setAntivirusState(
                    AntivirusState(
                        AntivirusStatus.INFECTED,
                        100,
                        context.resources.getString(R.string.av_scan_result_malware_found),
                        scanResult?.infected?.get() ?: 0
                    )
                )
            }
        }
        suspend fun setScanningState(context: Context, scanType: ScanType, repository: AntivirusRepository) {
            // Single-package scans never show progress, and a scan already in SCANNING is not
            // restarted.
            if(scanType == ScanType.SCAN_PACKAGE) return
            if (repository.getAntivirusState().status == AntivirusStatus.SCANNING) return

            val antivirusHeuristic = repository.getAntivirusHeuristic()
            // SD-card scans use their own remembered duration; every other type uses the full-scan
            // one.
            val scanDuration = if (scanType == ScanType.SCAN_SDCARD) {
                antivirusHeuristic.scanSdCardMillis
            } else {
                antivirusHeuristic.scanAllMillis
            }

            // Lets the first tick skip the SCANNING check, because its own state write has not
            // landed yet when it runs.
            var isFirstPercentage = true
            val generation = stateGeneration.get()
            var randomInt = 1
            var newPercentage = 1

            // Simulated progress: each step adds a few percent and reschedules itself
            // after the matching share of the expected scan duration.
            updatePercentageRunnable = object : Runnable {
                // The first call runs on the caller's thread through apply; later calls run on the
                // handler thread.
                override fun run() {
                    try {
                        // Stops when superseded, or after the first tick once the state has left
                        // SCANNING or progress has passed 90.
                        if (generation != stateGeneration.get() || (!isFirstPercentage && (repository.getAntivirusState().status != AntivirusStatus.SCANNING || newPercentage > 90))) {
                            stopUpdatingPercentage()
                            return
                        }
                        randomInt = (3..5).random()
                        newPercentage += randomInt

                        // The write is deferred, so it reads newPercentage when the coroutine
                        // runs.
                        GlobalScope.launch(Dispatchers.Default) {
                            stateMutex.withLock {
                                // Rechecked under the lock, since a clean or infected change may
                                // have bumped the generation while this coroutine waited.
                                if (generation == stateGeneration.get()) {
                                    repository.setAntivirusState(
                                        newPercentage.let { percentage ->
                                            AntivirusState(
                                                AntivirusStatus.SCANNING,
                                                percentage,
                                                getScanningMessage(context, percentage)
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    } finally {
                        // Reschedules only while current, SCANNING and under 90, or on the first
                        // tick; near 90 the bar waits for a clean or infected state.
                        if (generation == stateGeneration.get() && ((repository.getAntivirusState().status == AntivirusStatus.SCANNING && newPercentage < 90) || isFirstPercentage)){
                            isFirstPercentage = false
                            // Each step waits the share of the expected duration equal to its
                            // percent gain: 60000 ms with a step of 4 gives 2400 ms.
                            handler.postDelayed(this, scanDuration * randomInt / 100)
                        }
                    }
                }
            }.apply { run() }
        }
    }
}
