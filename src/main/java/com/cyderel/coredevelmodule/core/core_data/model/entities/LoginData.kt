/*
 * Gson-mapped login fields: credentials, a DeviceInfo and two further strings, each with a default
 * value.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys fix the JSON field names independently of the Kotlin property names.
 */
class LoginData(
    @SerializedName("username") var username: String = "DEFAULT",
    @SerializedName("password") var password: String = "DEFAULT",
    @SerializedName("deviceInfo") var deviceInfo: DeviceInfo = DeviceInfo(),
    @SerializedName("cid") var cid: String = "32",
    @SerializedName("affiliate") var affiliate: String = "exampleaffiliate"
)
