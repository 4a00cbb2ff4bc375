/*
 * Describes a device by MAC, IMEI, type, model, PlatformInfo and installation id, with each string
 * defaulting to "DEFAULT", and maps each field to a Gson name.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName

class DeviceInfo(
    @SerializedName("deviceMAC")
    var deviceMAC:String = "DEFAULT",

    @SerializedName("deviceIMEI")
    var deviceIMEI:String = "DEFAULT",

    @SerializedName("deviceType")
    var deviceType:String = "DEFAULT",

    @SerializedName("deviceModel")
    var deviceModel:String = "DEFAULT",

    @SerializedName("platformInfo")
    var platformInfo:PlatformInfo = PlatformInfo(),

    @SerializedName("clientInstallationId")
    var clientInstallationId:String = "DEFAULT"

    ) {
    /**
     * Prints only MAC, IMEI and installation id, one per line as label, tab, value. Type, model
     * and platformInfo are left out. The 255 is only an initial capacity, and the builder grows
     * past it.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder(255)
        stringBuilder.append("deviceMAC : \t").append(deviceMAC + "\n")
        stringBuilder.append("deviceIMEI : \t").append(deviceIMEI + "\n")
        stringBuilder.append("clientInstallationId: \t").append(clientInstallationId + "\n")
        return stringBuilder.toString()
    }
}
