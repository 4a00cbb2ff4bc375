/*
 * Gson model for the admin authorization payload, mapping each property to the JSON key named in
 * its annotation.
 */
package com.cyderel.mobile.mobilesecurity.retrofit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdminAuthorizationJson(
    @Expose
    @SerializedName("randomString")
    var randString: String,
    @Expose
    @SerializedName("userName")
    var userName: String,
    @Expose
    @SerializedName("userPassword")
    var userPass: String,
    @Expose
    @SerializedName("clientInstallationId")
    var clientInstallationId: String
)
