/*
 * Carries Gson-mapped registration fields, with a nested Device and two string ids that default to
 * "32". toString renders an org.json object whose keys end in " : ". pid and requestFree do not
 * appear in that output.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class RegisterData(
    @field:SerializedName("username") var username: String = "DEFAULT",
    @field:SerializedName("password") var password: String = "DEFAULT",
    @field:SerializedName("device") var device: Device = Device(),
    @field:SerializedName("cid") var cid: String = "32",
    @field:SerializedName("pid") var pid: String = "32",
    @field:SerializedName("affiliate") var affiliate: String = "DEFAULT",
    @field:SerializedName("requestFree") var requestFree: Boolean = false
) {
    override fun toString(): String {
        val json = JSONObject()
        try {
            json.put("username : ", username)
            json.put("password : ", password)
            // The device is put as its toString text, so any JSON that text holds appears as an
            // escaped string value here, not as a nested object.
            json.put("device : ", device.toString())
            json.put("cid : ", cid)
            json.put("affilate : ", affiliate)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }


}
