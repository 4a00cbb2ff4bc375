/*
 * Runs the antivirus as a started foreground service. Creating it cancels periodic scans and
 * registers a receiver for package and media events. Each start shows the foreground notification,
 * then keeps the service or stops it based on storage permission, login and a logout extra. Koin
 * modules are loaded when the instance is constructed and unloaded on destroy, so the injected
 * repository can only be resolved between those points. The antivirus state is refreshed before
 * the modules go away.
 */
package com.cyderel.antivirusmodule.framework

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.utils.AntivirusUtils
import com.cyderel.antivirusmodule.utils.ScanManager
import com.cyderel.antivirusmodule.utils.scanner.AntivirusStateUtils
import org.koin.core.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.inject

@Suppress("CanBeParameter")
class AntivirusForegroundService : Service(), KoinComponent {

    /**
     * Runs at construction, before onCreate, so the module is present when the lazy repository is
     * first read in registerAntivirusReceiver.
     */
    init {
        // Register antivirus dependencies and services
        loadKoinModules(antivirusModule)
    }

    /**
     * Resolved on first access through the getter below, not when the service is constructed.
     */
    private val repositoryLazy = inject<AntivirusRepository>()
    private val repository get() = repositoryLazy.value
    private lateinit var antivirusReceiver: AntivirusReceiver

    companion object {
        const val TAG = "BG_AV_SERVICE"
    }

    /**
     * All three actions share one IntentFilter, and each scheme is added to that same filter, so
     * every action accepts both package and file data URIs. The receiver gets the same repository
     * instance the service uses.
     */
    private fun registerAntivirusReceiver() {
        antivirusReceiver = AntivirusReceiver(repository)
        val packageFilter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addDataScheme("file")
        }

        registerReceiver(antivirusReceiver, packageFilter)
    }

    /**
     * On O and later a notification needs a channel before it can show. The channel is created
     * here with no importance, and the service is promoted with a fixed notification id.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun starAvServiceNotification() {
        val channelId = "com.cyderel.mobilesecurity.antivirus"
        val channelName = "Antivirus notification"
        val importance = NotificationManager.IMPORTANCE_NONE

        val mChannel = NotificationChannel(channelId, channelName, importance)
        mChannel.lightColor = Color.RED
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)

        val builder = NotificationCompat.Builder(this, channelId)
            .setOngoing(false)
            .setSmallIcon(R.drawable.ic_launcher_notification_av)
            .setContentTitle(
                resources.getString(R.string.antivirus_service_running_notification)
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setAutoCancel(true)
        startForeground(100003, builder.build())
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        ScanManager.cancelPeriodicScan(applicationContext)
        registerAntivirusReceiver()
    }

    override fun onDestroy() {
        // Refresh antivirus state before destroying the service
        AntivirusStateUtils.refreshAntivirusState(
            context = this,
            repository = repository
        )

        // Unregister antivirus dependencies and services
        unloadKoinModules(antivirusModule)
        super.onDestroy()
        unregisterReceiver(antivirusReceiver)
        stopForeground(true)
    }

    /**
     * The service is promoted to the foreground first on every start, before any check below can
     * stop it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            starAvServiceNotification()
        } else {
            // Before O no channel exists, so a blank Notification with its own fixed id is used.
            startForeground(301, Notification())
        }

        // A logout extra clears scanner data whatever the checks below say (the user is already
        // erased when it arrives).
        if (intent?.hasExtra("EXTRA_LOGOUT_EVENT") == true) repository.clearAllScannerData()

        // The service keeps running only with storage permission and a logged-in user. Otherwise
        // it leaves the foreground and stops itself. Both paths return the default start mode from
        // Service.
        if (AntivirusUtils.hasStoragePermissions(this) && repository.isLogin()) {
            intent?.let {
                // A logout extra also stops the service when the checks above pass.
                if (intent.hasExtra("EXTRA_LOGOUT_EVENT")) {
                    stopForeground(true)
                    stopSelf()
                }
            }
            return super.onStartCommand(intent, flags, startId)
        } else {
            stopForeground(true)
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
