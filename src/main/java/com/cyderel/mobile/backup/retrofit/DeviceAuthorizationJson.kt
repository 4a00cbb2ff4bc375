/*
 * Holds the fields Gson writes for a device-authorization request. Each property is written under
 * its SerializedName key, so randString appears as randomString and userPass appears as
 * userPassword.
 */
package com.cyderel.mobile.backup.retrofit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceAuthorizationJson(

        @Expose @SerializedName("randomString")
       var randString: String,

        @Expose @SerializedName("userName")
        var userName: String,

        @Expose @SerializedName("userPassword")
        var userPass: String,

        @Expose @SerializedName("userId")
        var userId: String,

        @Expose @SerializedName("deviceId")
        var deviceId: String
)
