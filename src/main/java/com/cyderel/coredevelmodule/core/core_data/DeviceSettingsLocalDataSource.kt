/*
 * Local store for device settings, readable as a current value or as observable LiveData, and
 * replaced wholesale through setDeviceSettings.
 */
package com.cyderel.coredevelmodule.core.core_data

import androidx.lifecycle.MutableLiveData
import com.cyderel.coredevelmodule.core.core_domain.DeviceSettings

interface DeviceSettingsLocalDataSource {
    fun setDeviceSettings(deviceSettings: DeviceSettings)

    val deviceSettings: DeviceSettings

    val deviceSettingsLiveData: MutableLiveData<DeviceSettings>
}
