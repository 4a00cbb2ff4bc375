/*
 * Checks and requests location permissions, asks the location settings service to switch location
 * on, and turns GPS callbacks and preference writes into a status text for a
 * VPNLocationChangesListener. The constructor builds one high-accuracy LocationRequest, wrapped
 * once in the settings request that turnGPSOn reuses. listenForLocationStatus first stops the
 * BGLocationListener held in the companion, then creates and registers a new one for GPS updates.
 * That listener also watches the VPN_PREFERENCES store, so location events and preference changes
 * both lead to one recheck. stopListeningForLocationStatus removes both registrations.
 */
package com.cyderel.vpnmodule.vpn.vpn_helpers

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cyderel.vpnmodule.R
import com.cyderel.vpnmodule.vpn.vpn_view_model.startDetailedNetworkStateService
import com.cyderel.vpnmodule.vpn.vpn_view_model.VPNLocationChangesListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * The activity hosts the permission dialogs, the settings resolution dialog and the toasts, and
 * scopes the settings task listeners.
 */
class GpsUtils(val activity: Activity) {
    private val settingsClient = LocationServices.getSettingsClient(activity)
    private val locationManager: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationRequest: LocationRequest = LocationRequest()
    /**
     * Declared without a value because init assigns it after configuring locationRequest.
     */
    private val settingsRequest: LocationSettingsRequest

    /**
     * Inside this class, gpsStatus is only ever passed true. A declined or pending resolution
     * dialog produces no call here.
     */
    interface OnGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    companion object {
        // The listener of the last listenForLocationStatus call; each call builds a new GpsUtils.
        private var registeredLocationListener: BGLocationListener? = null

        /**
         * Does nothing when no listener is registered. Clearing the reference stops a stale
         * listener from being stopped again later.
         */
        fun stopListeningForLocationStatus() {
            registeredLocationListener?.stop()
            registeredLocationListener = null
        }

        /**
         * Checks only the GPS provider, not network location. Any exception from the provider
         * lookup is reported as disabled.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                false
            }
        }
    }

    init {
        // Asks for updates every 10000 ms and accepts them as often as every 2000 ms. The settings
        // check judges the device against these values.
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 2000
        val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        settingsBuilder.setAlwaysShow(true)
        settingsRequest = settingsBuilder.build()
    }

    /**
     * Returns true only when coarse and fine are both held, or below API 23. For example, with
     * coarse granted, fine denied and requestPermissions true, it asks for fine alone and returns
     * false. The user's answer arrives later in the activity's permission callback, so false means
     * "not held now".
     */
    fun checkPermissions(requestPermissions: Boolean): Boolean {
        val coarsePermissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        val finePermissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= 23 && (coarsePermissionStatus != PackageManager.PERMISSION_GRANTED || finePermissionStatus != PackageManager.PERMISSION_GRANTED)) {
            if (requestPermissions) {
                if (coarsePermissionStatus != PackageManager.PERMISSION_GRANTED)
                    // One request asks for both: a second request while the first is still open
                    // would be answered empty. Fine alone, when coarse is held, has its own code.
                    ActivityCompat.requestPermissions(activity, arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 30193)
                else if (finePermissionStatus != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(activity, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 20934)
            }
            return false
        }
        return true
    }

    @SuppressLint("MissingPermission")
    fun listenForLocationStatus(listener: VPNLocationChangesListener) {
        // Keeps a single live listener. Without this stop, an earlier listener would keep getting
        // GPS and preference callbacks with nothing left to remove it.
        stopListeningForLocationStatus()
        val locationListener = BGLocationListener(activity, listener)
        registeredLocationListener = locationListener
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Minimum time 1000 ms and minimum distance 0, so every GPS fix triggers a recheck.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, locationListener)
    }

    fun turnGPSOn(onGpsListener: OnGpsListener?) {
        // When GPS is already on, the callback runs at once, without a settings check.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener?.gpsStatus(true)
        } else {
            settingsClient
                .checkLocationSettings(settingsRequest)
                .addOnSuccessListener(activity, OnSuccessListener<LocationSettingsResponse> { onGpsListener?.gpsStatus(true) })
                .addOnFailureListener(activity, OnFailureListener { e ->
                    when ((e as ApiException).statusCode) {
                        // Opens the system dialog. Its result goes to the activity's result
                        // callback with request code 40001, not to onGpsListener.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                            try {
                                val resolvableApiException = e as ResolvableApiException
                                resolvableApiException.startResolutionForResult(activity, 40001)
                            } catch (_ex: IntentSender.SendIntentException) { }
                        // This state can't be fixed from a dialog, so only a toast is shown and
                        // onGpsListener is not called. Other status codes are ignored.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                })
        }
    }

    class BGLocationListener(var context: Context, var listener: VPNLocationChangesListener) : LocationListener {
        val vpnPreferences: SharedPreferences = context.getSharedPreferences("VPN_PREFERENCES", Context.MODE_PRIVATE)
        /**
         * Any key change causes a full recheck; the changed key is not looked at.
         */
        private val preferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, s -> recheckLocationStatus() }

        /**
         * Location mode off takes precedence and reports the not-active text with the bubble
         * shown. Otherwise it reports the stored VPN_EXTRA_TEXT and SHOW_BUBBLE. These fall back
         * to the no-connection string and false when the keys are absent.
         */
        private fun recheckLocationStatus() {
            try {
                if (Settings.Secure.getInt(this.context.contentResolver, Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                    listener.onLocationStatusChanged(context.getString(R.string.sub_status_location_not_active), true)
                } else {
                    val text = vpnPreferences.getString("VPN_EXTRA_TEXT", context.getString(R.string.sub_status_no_connection))
                    if (text != null)
                        listener.onLocationStatusChanged(text, vpnPreferences.getBoolean("SHOW_BUBBLE", false))
                }
            } catch (exception: Settings.SettingNotFoundException) {
                // If the location mode setting can't be read, the listener gets no update for this
                // event.
                exception.printStackTrace()
            }
        }

        /**
         * Runs after the property initializers above, so the preferences and change listener
         * already exist. The first status reaches the listener during construction, before any GPS
         * update is requested.
         */
        init {
            this.vpnPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
            recheckLocationStatus()
        }

        /**
         * Both registrations must be removed. The preference listener holds this object, so it
         * would otherwise keep reporting after GPS updates stop.
         */
        fun stop() {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
            vpnPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        }

        /* Called when the location has changed. */
        override fun onLocationChanged(location: Location) {
            recheckLocationStatus()
        }

        /* Called when the provider is disabled by the user. If requestLocationUpdates is called
           on an already disabled provider, this method is called immediately. */
        override fun onProviderDisabled(provider: String) {
            recheckLocationStatus()
        }

        /* Called when the provider is enabled by the user.*/
        override fun onProviderEnabled(provider: String) {
            // Location turning on also starts the detailed network state service, before the
            // status is rechecked.
            startDetailedNetworkStateService(context)
            recheckLocationStatus()
        }

        /* Called when the provider status changes. This method is called when a provider is unable to fetch a
          location or if the provider has recently become available after a period of unavailability. */
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            // Platform location callback that the code routes to the same recheck as the other
            // events.
            recheckLocationStatus()
        }
    }
}
