/*
 * Keeps the list of past networks from a VPNRepository as LiveData and holds its first entry in
 * lastNetwork; the companion object is the module's entry point. setupVpnModule stores the
 * subscription flag, then checks location permission and GPS before it calls the setup listener.
 * listenForChanges first undoes earlier listeners, then watches location status, schedules a
 * periodic background worker once, and registers a network callback. Each network gain or loss,
 * and each worker run, calls startDetailedNetworkStateService. All listener state lives in the
 * companion object, so every caller shares it.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import com.cyderel.vpnmodule.vpn.vpn_helpers.AnalyticsUtils
import com.cyderel.vpnmodule.vpn.vpn_helpers.GpsUtils
import com.cyderel.vpnmodule.vpn.vpn_model.NetworkEntity
import com.cyderel.vpnmodule.vpn.vpn_model.ProtectionLevel
import com.cyderel.vpnmodule.vpn.vpn_model.VPNRepository
import com.cyderel.vpnmodule.vpn.vpn_view.VPNCustomTabsActivity
import java.util.concurrent.TimeUnit

class VPNNetworksViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * WorkManager runs this off the main thread on each period. It always returns success, so
     * WorkManager never retries it, even when the service start does nothing.
     */
    internal class RestartVpnServiceWorker(var context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {
        override fun doWork(): Result {
            AnalyticsUtils.logLocationEnabled(context, GpsUtils.isLocationEnabled(context))
            startDetailedNetworkStateService(context)

            return Result.success()
        }
    }

    private val repository: VPNRepository = VPNRepository(application)

    /**
     * Read once at construction. The init block below takes element 0 of each emission as the
     * entry to keep.
     */
    internal var allNetworks: LiveData<List<NetworkEntity>> = repository.getAllPastNetworks()

    /**
     * Holds this default entry, marked NOT_CONNECTED and stamped with the construction time, until
     * the observer sees a non-empty list.
     */
    internal var lastNetwork: NetworkEntity = NetworkEntity("NO_INTERFACE_NAME", System.currentTimeMillis(), 0, ProtectionLevel.NOT_CONNECTED.toString())

    init {
        // observeForever needs no lifecycle owner. A null or empty emission leaves lastNetwork as
        // it was.
        allNetworks.observeForever { networkEntities: List<NetworkEntity>? ->
            run {
                if (!networkEntities.isNullOrEmpty()) {
                    lastNetwork = networkEntities[0]
                }
            }
        }
    }

    /**
     * Whether a duplicate entry is skipped is decided by the repository's insertIfDifferent.
     */
    internal fun insert(networkEntity: NetworkEntity) {
        repository.insertIfDifferent(networkEntity)
    }

    /**
     * Starts the detailed network state service to refresh the VPN details.
     */
    internal fun refreshNetworkState(context: Context) {
        startDetailedNetworkStateService(context)
    }

    companion object : VPNAccessInterface {

        private val TAG = "VPNNetworksViewModel"
        const val REQUEST_CHECK_SETTINGS = 40001
        /**
         * Only setupVpnModule writes this, so it reads false until setup has run.
         */
        private var hasSubscription: Boolean = false

        /**
         * Both are assigned only in addOnNetworkStateChangeListener. Reading them before then
         * throws, which stopListeningForChanges catches.
         */
        private lateinit var connectivityManager: ConnectivityManager
        private lateinit var networkChangeCallback: ConnectivityManager.NetworkCallback

        private fun addOnNetworkStateChangeListener(activity: Activity) {
            connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            networkChangeCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    startDetailedNetworkStateService(activity)
                }

                override fun onLost(network: Network) {
                    startDetailedNetworkStateService(activity)
                }
            }

            // Nothing is added to the builder, so the request uses the builder's default
            // capabilities.
            val networkRequest: NetworkRequest = NetworkRequest.Builder()
                .build()
            connectivityManager.registerNetworkCallback(networkRequest, networkChangeCallback)
        }

        private fun scheduleNetworkInterrogations(activity: Activity) {
            // 15 × 60 × 1000 = 900,000 ms, which is WorkManager's minimum periodic interval.
            val fifteenMinutes: Long = 15 * 60 * 1000
            val runCheckForNetworkStatus: PeriodicWorkRequest =
                PeriodicWorkRequest.Builder(VPNNetworksViewModel.RestartVpnServiceWorker::class.java, fifteenMinutes, TimeUnit.MILLISECONDS)
                    .build()

            // With KEEP, a pending CHECK_FOR_NETWORK_STATUS work stays as it is, so enqueueing it
            // again does not reset its timer.
            WorkManagerImpl.getInstance(activity).enqueueUniquePeriodicWork("CHECK_FOR_NETWORK_STATUS", ExistingPeriodicWorkPolicy.KEEP, runCheckForNetworkStatus)
        }

        internal fun hasSubscription(): Boolean {
            return hasSubscription
        }

        override fun listenForChanges(activity: Activity, vpnLocationChangesListener: VPNLocationChangesListener) {
            // Unregisters what an earlier call registered: the location listener and the network callback.
            stopListeningForChanges()
            // Location status is watched only when this permission check passes. The scheduling
            // and the network callback below run either way.
            if (GpsUtils(activity).checkPermissions(false)) {
                GpsUtils(activity).listenForLocationStatus(vpnLocationChangesListener)
            }

            // The flag is set only after scheduling has happened. If the preferences are cleared,
            // the work is enqueued again, and KEEP makes that harmless.
            val sharedPrefs: SharedPreferences = activity.getSharedPreferences("VPN_PREFERENCES", Context.MODE_PRIVATE)
            val hasToScheduleNetworkInterrogations: Boolean = !sharedPrefs.getBoolean("NETWORK_INTERROGATIONS_SCHEDULED", false)
            if (hasToScheduleNetworkInterrogations) {
                scheduleNetworkInterrogations(activity)
                sharedPrefs.edit().putBoolean("NETWORK_INTERROGATIONS_SCHEDULED", true).apply()
            }

            // This runs on every call; the callback of an earlier call was unregistered above.
            addOnNetworkStateChangeListener(activity)
        }

        override fun openVpnActivity(activity: Activity) {
            val i = Intent(activity, VPNCustomTabsActivity::class.java)
            activity.startActivity(i)
        }

        /**
         * The subscription flag is stored before the permission check. setupDone runs only when
         * GPS reports enabled, so a denied permission or GPS left off means the listener is never
         * called.
         */
        override fun setupVpnModule(activity: Activity, listener: VPNSetupListener, hasSubscription : Boolean) {
            VPNNetworksViewModel.hasSubscription = hasSubscription
            if (GpsUtils(activity).checkPermissions(true)) {
                GpsUtils(activity).turnGPSOn(object : GpsUtils.OnGpsListener {
                    override fun gpsStatus(isGPSEnable: Boolean) {
                        if (isGPSEnable) {
                            listener.setupDone()
                        }
                    }
                })
            }
        }

        override fun stopListeningForChanges() {
            // Any error from unregistering is swallowed, so this can run before listenForChanges
            // or run twice.
            GpsUtils.stopListeningForLocationStatus()
            try {
                connectivityManager.unregisterNetworkCallback(networkChangeCallback)
            }
            catch (e : Exception){
                // nothing registered yet, or already unregistered
            }
        }


    }

}
