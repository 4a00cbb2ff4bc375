package com.cyderel.coredevelmodule.core.core_framework.core_local_datasource

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.cyderel.coredevelmodule.core.core_data.DeviceSettingsLocalDataSource
import com.cyderel.coredevelmodule.core.core_domain.DeviceSettings
import kotlinx.serialization.json.Json
import org.koin.core.KoinComponent

class DeviceSettingsLocalDataSourceImpl(
    private val sharedPreferences: SharedPreferences,
    private val deviceSettingsLiveData: DeviceSettingsLiveData,
    private val json: Json
) : DeviceSettingsLocalDataSource, KoinComponent {

    /**
     * Each read parses the stored JSON again, so callers never share one instance. Uses the same
     * key that DeviceSettingsLiveData watches.
     */
    override var deviceSettings: DeviceSettings
        get() = json.parse(
            DeviceSettings.serializer(),
            sharedPreferences.getString("DEVICE_SETTINGS_KEY", "DEFAULT").toString()
        )
        set(value) {
            // apply() updates memory at once, which triggers the LiveData listener.
            sharedPreferences.edit().putString("DEVICE_SETTINGS_KEY", json.stringify(DeviceSettings.serializer(), value)).apply()
        }

    override fun getDeviceSettingsLiveData(): MutableLiveData<DeviceSettings> {
        // Callers share this one injected LiveData.
        return deviceSettingsLiveData
    }
}
