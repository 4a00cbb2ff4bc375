/*
 * A LiveData that mirrors the device settings JSON stored under one SharedPreferences key. When it
 * gains an active observer it loads the stored value and starts listening for writes to that key,
 * so saves made elsewhere reach observers. When it loses its last observer it stops listening.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_local_datasource

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.cyderel.coredevelmodule.core.core_domain.DeviceSettings
import kotlinx.serialization.json.Json

class DeviceSettingsLiveData(
    private val sharedPreferences: SharedPreferences,
    private val json: Json
) : MutableLiveData<DeviceSettings>() {

    /**
     * This listener is kept in a field because unregistering needs the same instance that was
     * registered.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
        if (key == "DEVICE_SETTINGS_KEY") {
            value = json.decodeFromString(
                DeviceSettings.serializer(),
                pref?.getString(key, "DEFAULT").toString()
            )
        }
    }


    /**
     * Reading before registering gives new observers the stored settings at once. If nothing is
     * stored yet, the current value is left as it is.
     */
    override fun onActive() {
        sharedPreferences.getString(
            "DEVICE_SETTINGS_KEY",
            null
        )?.let { stored ->
            value = json.decodeFromString(
                DeviceSettings.serializer(),
                stored
            )
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onInactive() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }
}
