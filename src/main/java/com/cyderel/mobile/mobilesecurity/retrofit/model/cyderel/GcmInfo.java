/*
 * Carries the push registration id sent under the gcmInfo key.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmInfo {

    /**
     * The constructor, the only one declared, always overwrites this initial value.
     */
    @Expose
    @SerializedName("registrationId")
    public String registrationId = "REGISTRATION_ID_PLACEHOLDER";


    public GcmInfo(String registrationId) {
        this.registrationId = registrationId;
    }


    /**
     * Builds a one-key debug JSON whose key differs from the serialized name.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registrationId : ", registrationId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
