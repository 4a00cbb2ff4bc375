/*
 * Runs as a scheduled job that classifies the device's current connection and publishes the
 * result. onStartJob calls startScan, which reads the Wi-Fi scan results and the connected BSSID.
 * It passes them to identifyConnectionType and hands the resulting NetworkStateEssentials to
 * fillNetworkDetails. That method posts a NetworkChangeInfo to the shared networkChangeInfo
 * LiveData and writes a status text and a bubble flag into the VPN_PREFERENCES store. For open
 * Wi-Fi without a VPN it also shows a notification, at most once per hour; isVpnNetwork picks the
 * VPN variant of the level on every connected path.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build

import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData

import com.cyderel.vpnmodule.R
import com.cyderel.vpnmodule.vpn.vpn_helpers.AnalyticsUtils
import com.cyderel.vpnmodule.vpn.vpn_model.ProtectionLevel
import com.cyderel.vpnmodule.vpn.vpn_view.VPNCustomTabsActivity

open class NetworkStateService : JobService() {

    /**
     * Resolved from the application context on first use, so it is not fetched until startScan
     * runs.
     */
    private val wifiManager by lazy {
        applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private fun startScan() {
        // Both values are read from the system's last scan and current connection; no new scan is
        // started here.
        val scanResults = wifiManager.scanResults
        val wifiInfo = wifiManager.connectionInfo
        fillNetworkDetails(
            identifyConnectionType(scanResults, wifiInfo.bssid, this),
            this
        )
    }

    private fun truncate(string: String): String {
        // Names over 15 characters keep their first 14 and gain "...", so a 20-character SSID
        // becomes 17 characters, while a 15-character one passes unchanged.
        return if (string.length > 15) string.substring(0, 14) + "..." else string
    }

    @VisibleForTesting
    internal fun fillNetworkDetails(
        networkStateEssentials: NetworkStateEssentials,
        context: Context
    ) {
        val prefs = context.getSharedPreferences(VPN_PREFERENCES, Context.MODE_PRIVATE)
        // Posted rather than set, so it can be called from the job's thread; observers receive the
        // name, the current time, 0L and the level.
        networkChangeInfo.postValue(
            NetworkChangeInfo(
                networkStateEssentials.networkName, System.currentTimeMillis(),
                0L, networkStateEssentials.connectionType
            )
        )

        // Throttle example: with a stored time of 10:00 and now 10:30, 10:00 plus ONE_HOUR is not
        // earlier than now, so nothing is shown; with no stored time the default 0 lets the first
        // alert through.
        if (networkStateEssentials.connectionType == ProtectionLevel.WIFI_NOT_SECURED &&
            prefs.getLong(LAST_NOTIFICATION_TIME_PREF, 0L) + ONE_HOUR < System.currentTimeMillis()
        ) {

            AnalyticsUtils.logViewItem(
                this,
                ProtectionLevel.WIFI_NOT_SECURED.toString(),
                "vpn_not_secure_notification_displayed",
                "vpn_notifications"
            )

            sendNotSecuredNotification(
                context,
                truncate(networkStateEssentials.networkName)
            )
            // Stamped after sending, so the next hour-long window starts from this alert.
            prefs.edit()
                .putLong(LAST_NOTIFICATION_TIME_PREF, System.currentTimeMillis())
                .apply()
        }

        // Both secured Wi-Fi levels use one string with the full name, and only the open-Wi-Fi
        // text uses the truncated name; both mobile levels share one string.
        val statusText = when (networkStateEssentials.connectionType) {
            ProtectionLevel.NOT_CONNECTED -> context.getString(R.string.sub_status_no_connection)
            ProtectionLevel.WIFI_SECURED -> context.getString(
                R.string.sub_status_protected_wifi,
                networkStateEssentials.networkName
            )
            ProtectionLevel.WIFI_VPN_SECURED -> context.getString(
                R.string.sub_status_protected_wifi,
                networkStateEssentials.networkName
            )
            ProtectionLevel.WIFI_NOT_SECURED -> context.getString(
                R.string.sub_status_unprotected_wifi_vpn_off,
                truncate(networkStateEssentials.networkName)
            )
            ProtectionLevel.MOBILE_DATA_SECURED -> context.getString(R.string.sub_status_mobile_data)
            ProtectionLevel.MOBILE_DATA_VPN_SECURED -> context.getString(R.string.sub_status_mobile_data)
        }

        // Only WIFI_NOT_SECURED stores true, and each run overwrites both keys, so they reflect
        // the latest classification.
        prefs.edit()
            .putBoolean(
                VPN_SHOW_BUBBLE,
                when (networkStateEssentials.connectionType) {
                    ProtectionLevel.WIFI_SECURED -> false
                    ProtectionLevel.WIFI_VPN_SECURED -> false
                    ProtectionLevel.WIFI_NOT_SECURED -> true
                    ProtectionLevel.MOBILE_DATA_SECURED -> false
                    ProtectionLevel.MOBILE_DATA_VPN_SECURED -> false
                    ProtectionLevel.NOT_CONNECTED -> false
                }
            ).putString(
                VPN_EXTRA_TEXT,
                statusText
            ).apply()
    }

    @VisibleForTesting
    internal fun identifyConnectionType(
        results: List<ScanResult>,
        currentBssid: String?,
        context: Context
    ): NetworkStateEssentials {
        // With no BSSID there is no Wi-Fi association, so any connected active network is taken to
        // be mobile data; otherwise the result is NOT_CONNECTED, and no VPN check is made.
        if (currentBssid == null || currentBssid.isBlank()) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                NetworkStateEssentials("MOBILE",
                    when (isVpnNetwork(context)) {
                        false -> ProtectionLevel.MOBILE_DATA_SECURED
                        true -> ProtectionLevel.MOBILE_DATA_VPN_SECURED
                    })
            } else {
                NetworkStateEssentials("NOT_CONNECTED", ProtectionLevel.NOT_CONNECTED)
            }
        }

        if (results.isNotEmpty()) {
            results.forEach {
                // The scan entry whose BSSID matches the connected one decides the level:
                // capabilities containing "WPA" (so also "WPA2") count as secured and anything
                // else as open. A VPN raises both cases to WIFI_VPN_SECURED.
                if (currentBssid == it.BSSID) {
                    return if (it.capabilities.contains("WPA")) {
                        NetworkStateEssentials(it.SSID,
                            when (isVpnNetwork(context)) {
                                false -> ProtectionLevel.WIFI_SECURED
                                true -> ProtectionLevel.WIFI_VPN_SECURED
                            })
                    } else {
                        NetworkStateEssentials(it.SSID, when (isVpnNetwork(context)) {
                            false -> ProtectionLevel.WIFI_NOT_SECURED
                            true -> ProtectionLevel.WIFI_VPN_SECURED
                        })
                    }
                }
            }
        }
        // The device is connected to a BSSID that the scan results do not list, so the name is
        // empty and the level falls back to secured Wi-Fi.
        return NetworkStateEssentials("", when (isVpnNetwork(context)) {
            false -> ProtectionLevel.WIFI_SECURED
            true -> ProtectionLevel.WIFI_VPN_SECURED
        })
    }

    @VisibleForTesting
    internal fun isVpnNetwork(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Checks every network the system knows, not only the active one, and skips networks that
        // have no link properties.
        manager.allNetworks.forEach {
            val networkInfo = manager.getLinkProperties(it) ?: return@forEach
            // A VPN connection runs over a "tun" interface
            if (networkInfo.interfaceName?.contains("tun") == true) {
                return true
            }
        }

        return false
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        startScan()
        // The work is done synchronously, so returning false tells the scheduler the job is finished.
        return false
    }

    @VisibleForTesting
    internal fun sendNotSecuredNotification(
        context: Context,
        networkName: String
    ) {
        val notificationIntent = Intent(context, VPNCustomTabsActivity::class.java)
        notificationIntent.putExtra("ANALYTICS_EXTRA_NOTIFICATION", true)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        val intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating a channel with an existing ID does not add
        // a duplicate, so this runs before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(ID_VPN_CHANNEL, "My Notifications", importance).apply {
                description = "Channel description"
                enableLights(true)
                lightColor = Color.RED
                vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                enableVibration(true)
                lockscreenVisibility =
                    Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // setDefaults is called twice; the later call replaces the earlier one, so sound and
        // lights are the defaults in effect.
        val builder = NotificationCompat.Builder(context, ID_VPN_CHANNEL)
        builder
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_launcher_notification)
            .setContentTitle(context.getString(R.string.vulnerable_notification_title, networkName))
            .setTicker(context.getString(R.string.vulnerable_notification_title, networkName))
            .setContentText(context.getString(R.string.vulnerable_notification_body))
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
            .setContentIntent(intent)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setContentInfo("Info")
        // With a fixed ID, each new alert replaces the previous one rather than stacking.
        notificationManager.notify(WIFI_NOT_SECURED_NOTIFICATION_ID, builder.build())
    }

    companion object {
        /**
         * Shared by all instances and observed outside this class; each job run posts exactly one
         * value into it.
         */
        var networkChangeInfo = MutableLiveData<NetworkChangeInfo>()
        @VisibleForTesting
        const val WIFI_NOT_SECURED_NOTIFICATION_ID = 191023
        /**
         * Scheduling again with this ID replaces any pending job with the same ID.
         */
        const val NETWORK_STATE_JOB_ID = 172
        /**
         * 3,600,000 milliseconds, the gap that must pass before the next not-secured notification.
         */
        val ONE_HOUR = 1000 * 60 * 60
        const val VPN_PREFERENCES = "VPN_PREFERENCES"
        const val VPN_SHOW_BUBBLE = "SHOW_BUBBLE"
        @VisibleForTesting
        const val LAST_NOTIFICATION_TIME_PREF = "LAST_NOTIFICATION_TIME_PREF"
        const val ID_VPN_CHANNEL = "ID_VPN_CHANNEL"
        const val VPN_EXTRA_TEXT = "VPN_EXTRA_TEXT"
    }

    /**
     * networkName is read-only and connectionType is mutable; every construction in this class
     * passes both arguments, so the defaults are not used here.
     */
    data class NetworkStateEssentials(
        val networkName: String = "NO_INTERFACE_NAME",
        var connectionType: ProtectionLevel = ProtectionLevel.NOT_CONNECTED
    )

    /**
     * Returning true asks the scheduler to retry the job if it is stopped while still counted as
     * running.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
