/*
 * Holds a registration id that Gson maps under "registrationId" and that toString renders as JSON
 * text.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class GcmInfo (
    @SerializedName("registrationId")
    var registrationId: String = "YOUR_GCM_REGISTRATION_ID"
){
    /**
     * A JSONException only prints its stack trace, and the object's text is still returned, so the
     * call never throws from here.
     */
    override fun toString(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("registrationId : ", registrationId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }
}
