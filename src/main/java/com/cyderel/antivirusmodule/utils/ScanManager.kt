/*
 * Starts on-demand scans through ScanService and keeps a repeating alarm that launches ScanService
 * about every 12 hours. Scheduling first cancels any existing alarm, then registers a new one.
 * Both paths build the same PendingIntent, so cancel matches what was scheduled.
 */
package com.cyderel.antivirusmodule.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

class ScanManager {
    companion object {
        /**
         * 1000 * 60 * 60 * 12 = 43,200,000 ms, which is 12 hours; the product fits in Int before
         * widening to Long.
         */
        private const val PERIODIC_SCAN_INTERVAL_IN_MS: Long = 1000 * 60 * 60 * 12

        /**
         * Scan all installed apps on the device
         */
        fun scanAllAppsAndFiles(context: Context) {
            ScanService.startScanService(context)
        }

        /**
         * Scan a specific app
         */
        fun scanPackage(applicationContext: Context, packageName: String) {
            ScanService.startScanService(applicationContext, packageName)
        }

        /**
         * Set a periodic scan for all installed apps on the device
         */
        fun schedulePeriodicScan(context: Context) {
            // Cancelling before registering means repeated calls leave one alarm rather than
            // stacking.
            cancelPeriodicScan(context)
            scheduleNewPeriodicScan(context)
        }

        /**
         * Cancel a periodic scan for all installed apps on the device
         */
        fun cancelPeriodicScan(context: Context) {
            val alarmManager = context.getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(createScanAlarmPendingIntent(context))
        }

        /*
         * Private helper functions
         */
        private fun createScanAlarmPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, ScanService::class.java)
            // Request code 29 and this intent must stay the same for both callers, because
            // AlarmManager.cancel only removes alarms whose PendingIntent matches.
            return PendingIntent.getService(context, 29, intent, 0)
        }

        private fun scheduleNewPeriodicScan(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The first run comes one full interval from now, not immediately. The wakeup clock
            // wakes a sleeping device, and inexact repeating lets the system shift timing.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PERIODIC_SCAN_INTERVAL_IN_MS,
                    PERIODIC_SCAN_INTERVAL_IN_MS, createScanAlarmPendingIntent(context))
        }
    }
}
