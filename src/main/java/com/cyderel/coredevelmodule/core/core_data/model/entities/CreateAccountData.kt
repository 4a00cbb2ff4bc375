/*
 * Bundles a User, a Device and two strings into an account-creation payload whose Gson field names
 * come from @SerializedName. Every field has a default, so a no-argument instance is complete.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class CreateAccountData(
    @SerializedName("user")
    var user:User = User(),

    @SerializedName("device")
    var device:Device = Device(),

    @SerializedName("cid")
    var cid:String = "32",

    @SerializedName("affiliate")
    var affiliate: String="examplevendor"

) {
    /**
     * Builds a JSON string whose keys are not the Gson names. User and device go in as their own
     * toString text, so they appear as quoted, escaped strings rather than nested objects.
     */
    override fun toString(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("user : ",user.toString())
            jsonObject.put("device : ",device.toString())
            jsonObject.put("cid : ",cid)
            jsonObject.put("affilate : ",affiliate)
        }catch (e: JSONException){e.printStackTrace()}
        return jsonObject.toString()
    }

}
