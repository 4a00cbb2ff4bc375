package com.cyderel.antivirusmodule.utils

/**
 * Model class for device details
 * to store internal used storage size,
 * external used storage size and
 * number of installed applications
 */
data class DeviceUsedSize(var internalMemUsedSize: Double = 0.0,
                     var externalMemUsedSize: Double = 0.0,
                     var numberOfInstalledApps: Int = 0)
