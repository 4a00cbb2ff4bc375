/*
 * Groups a DeviceInfo and a GcmInfo under the device key of request bodies.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    @Expose
    @SerializedName("deviceInfo")
    public DeviceInfo deviceInfo;

    @Expose
    @SerializedName("gcmInfo")
    public GcmInfo gcmInfo;


    /**
     * Both members must be non-null because their toString is called; each is nested as a string
     * value rather than as a JSON object.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceInfo : ", deviceInfo.toString());
            jsonObject.put("gcmInfo : ", gcmInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
