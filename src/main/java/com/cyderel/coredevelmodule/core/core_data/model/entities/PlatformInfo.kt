/*
 * Carries four string fields, each defaulting to "DEFAULT". Gson reads and writes them under the
 * names given in their annotations, which match the property names. toString instead builds an
 * org.json object whose keys end in " : ".
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class PlatformInfo(
    @field:SerializedName("platformType") var platformType: String =
        "DEFAULT",
    @field:SerializedName("name") var name: String = "DEFAULT",
    @field:SerializedName("version") var version: String = "DEFAULT",
    @field:SerializedName("productId") var productId: String = "DEFAULT"
) {


    override fun toString(): String {
        val json = JSONObject()
        try {
            json.put("platformType : ", platformType)
            json.put("name : ", name)
            json.put("version : ", version)
            json.put("productId : ", productId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

}
