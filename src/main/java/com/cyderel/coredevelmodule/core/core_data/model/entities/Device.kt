/*
 * Pairs a DeviceInfo with a GcmInfo under Gson names. toString stores each part's toString text as
 * a string value, so DeviceInfo's tab-and-newline text ends up escaped inside the JSON.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class Device(
    @SerializedName("deviceInfo")
    var deviceInfo: DeviceInfo = DeviceInfo(),

    @SerializedName("gcmInfo")
    var gcmInfo: GcmInfo = GcmInfo()
){
    override fun toString(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("deviceInfo : ",deviceInfo.toString())
            jsonObject.put("gcmInfo : ",gcmInfo.toString())

        }catch (e: JSONException){e.printStackTrace()}
        return jsonObject.toString()
    }

}
