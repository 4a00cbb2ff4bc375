/*
 * Builds and posts the antivirus notifications for scan outcomes. Each public entry point turns a
 * scan result or event into one message string and hands it to notify. notify takes a builder from
 * getSimpleNotification and posts it under the fixed id 1001, so a new message replaces the one
 * shown before. Tapping a notification opens AntivirusActivity.
 */
package com.cyderel.antivirusmodule.framework.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.domain.ScanResult
import com.cyderel.antivirusmodule.presentation.AntivirusActivity
import com.cyderel.antivirusmodule.utils.AntivirusUtils

class AntivirusScanResultNotifications {

    companion object {

        private fun getNotificationManager(context: Context): NotificationManager {
            return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        /**
         * The PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT, so every notification
         * shares one PendingIntent. The intent flags open the activity in a task and clear
         * activities above an existing instance.
         */
        private fun getSimpleNotification(context: Context): NotificationCompat.Builder {
            val notificationIntent = Intent(context, AntivirusActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            val builder = NotificationCompat.Builder(context, "com.cyderel.mobilesecurity.antivirus").apply {
                setSmallIcon(R.drawable.ic_launcher_notification_av)
                setContentTitle(context.getString(R.string.app_name))
                setAutoCancel(true)
                setContentIntent(pendingIntent)
            }
            // Channels exist only from API 26 on. Creating a channel with an id that already
            // exists does not duplicate it, so repeating this on every notification keeps a single
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "com.cyderel.mobilesecurity.antivirus",
                    "Antivirus notification",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "Antivirus scan results"
                    enableLights(true)
                    lightColor = Color.RED
                }
                getNotificationManager(context).createNotificationChannel(channel)
                builder.setChannelId("com.cyderel.mobilesecurity.antivirus")
            }
            return builder
        }

        private fun notify(context: Context, message: String) {
            val builder = getSimpleNotification(context).setContentText(message).setTicker(message)
            getNotificationManager(context).notify(1001, builder.build())
        }

        private fun showNotificationAppClean(context: Context, packageName: String) {
            val name = AntivirusUtils.getAppNameForPackage(context, packageName)
            val message = "$name ${context.getString(R.string.main_av_on_result_scan_clean)}"
            notify(context, message)
        }

        private fun showNotificationAppInfected(context: Context, scanResult: ScanResult) {
            // Only the first infected item is reported. Its filename is passed as the package name
            // to look up the app label, and its malware name is appended to the message.
            val name = AntivirusUtils.getAppNameForPackage(context, scanResult.infectedItems[0].filename)
            var malwareName = scanResult.infectedItems[0].malwareName

            val message = "$name ${context.getString(R.string.main_av_on_result_scan_infected)} $malwareName"
            notify(context, message)
        }

        private fun showNotificationDeviceClean(context: Context) {
            val message = context.getString(R.string.no_malware)
            notify(context, message)
        }

        private fun showNotificationDeviceInfected(context: Context, scanResult: ScanResult) {
            val format = context.getString(R.string.malware_found)
            // The infected count is the single argument substituted into the malware_found format
            // string.
            val message = String.format(format, scanResult.infected.get())
            notify(context, message)
        }

        fun onDemandNotification(context: Context, scanResult: ScanResult)  {
            // compareAndSet(0, x) succeeds only when the counter is 0, and it then writes back the
            // value just read, so it acts as a zero test. With 3 infected it fails and the
            // infected message shows 3; with 0 it succeeds and the clean message is posted.
            if (!scanResult.infected.compareAndSet(0, scanResult.infected.get())) {
                showNotificationDeviceInfected(context, scanResult)
            } else {
                showNotificationDeviceClean(context)
            }
        }

        // scan failed
        fun showNotificationAntivirusScanFailed(context: Context) {
            val message = context.getString(R.string.main_av_on_result_scan_failed)
            notify(context, message)
        }

        fun showNotificationUserCanceledScan(context: Context) {
            val message = context.getString(R.string.main_av_on_scan_cancelled_by_user)
            notify(context, message)
        }

        /**
         * Reports a single-package scan, where infected items take priority. Otherwise a clean
         * notification is posted only when the first clean item is not a file; its path is then
         * read as an archive to get the package name. With no items, or with a first clean item
         * that is a file, nothing is posted.
         */
        fun showScanPackageNotification(context: Context, scanResult: ScanResult) {
            when {
                scanResult.infectedItems.isNullOrEmpty().not() -> showNotificationAppInfected(context, scanResult)
                else -> {
                    if (!scanResult.cleanItems.isNullOrEmpty()) {
                        if (scanResult.cleanItems[0].isFile.not()) {
                            context.packageManager.getPackageArchiveInfo(scanResult.cleanItems[0].itemPath, 0)
                                .let { showNotificationAppClean(context, it?.packageName.toString()) }
                        }
                    }
                }
            }
        }
    }
}
