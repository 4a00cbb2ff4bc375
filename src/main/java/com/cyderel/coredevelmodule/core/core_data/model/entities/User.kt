/*
 * Holds a user's credentials and name, with Gson JSON names fixed by @SerializedName, and renders
 * all four values as a JSON string in toString.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class User(
    @SerializedName("username") var username: String = "DEFAULT",
    @SerializedName("password") var password: String = "DEFAULT",
    @SerializedName("firstName") var firstName: String = "DEFAULT",
    @SerializedName("lastName") var lastName: String = "DEFAULT",
) {
    override fun toString(): String {
        var jsonObject = JSONObject()
        // If a put throws JSONException, the stack trace is printed and the object still returns
        // whatever keys were added before the failure.
        try {
            jsonObject.put("username :", username)
            jsonObject.put("password: ", password)
            jsonObject.put("firstName : ", firstName)
            jsonObject.put("lastName : ", lastName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }
}
