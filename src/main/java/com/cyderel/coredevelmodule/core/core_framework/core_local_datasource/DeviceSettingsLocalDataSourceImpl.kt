/*
 * Reads and writes DeviceSettings as JSON under the same preference key that
 * DeviceSettingsLiveData watches, and hands that LiveData out through the data source interface.
 * Each read decodes the stored string again, and each write replaces the whole object.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_local_datasource

import android.content.SharedPreferences
import com.cyderel.coredevelmodule.core.core_data.DeviceSettingsLocalDataSource
import com.cyderel.coredevelmodule.core.core_domain.DeviceSettings
import kotlinx.serialization.json.Json
import org.koin.core.KoinComponent

class DeviceSettingsLocalDataSourceImpl(
    private val sharedPreferences: SharedPreferences,
    override val deviceSettingsLiveData: DeviceSettingsLiveData,
    private val json: Json
) : DeviceSettingsLocalDataSource, KoinComponent {

    /**
     * If nothing is stored, the fallback JSON with empty nested sections is decoded instead, so a
     * fresh install still gets a settings object.
     */
    override val deviceSettings: DeviceSettings
        get() = json.decodeFromString(
            DeviceSettings.serializer(),
            sharedPreferences.getString("DEVICE_SETTINGS_KEY", """{"subscriptionInfo":{},"generalSettings":{},"appSettings":{"parentalControlSettings":{},"antivirusSettings":{},"antitheftSettings":{},"backupSettings":{}}}""").toString()
        )

    override fun setDeviceSettings(deviceSettings: DeviceSettings) {
        // apply() updates the in-memory preferences at once and notifies listeners, so
        // DeviceSettingsLiveData picks up the change before the disk write finishes.
        sharedPreferences.edit().putString("DEVICE_SETTINGS_KEY", json.encodeToString(DeviceSettings.serializer(), deviceSettings)).apply()
    }
}
