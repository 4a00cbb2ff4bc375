/*
 * Platform description nested in DeviceInfo, which creates one in its own constructor; every field
 * starts as a fixed string.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInfo {

    @Expose
    @SerializedName("platformType")
    public String platformType;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("version")
    public String version;

    @Expose
    @SerializedName("productId")
    public String productId;

    /**
     * All four values are constants, so every DeviceInfo reports the same platform unless a caller
     * replaces these fields after construction.
     */
    public PlatformInfo() {
        this.platformType = "ANDROID";
        this.name = "KitKat";
        this.version = "7.1.1";
        this.productId = "a335fa4defe5b7d4";
    }

    /**
     * Debug JSON whose keys carry " : " and so differ from the serialized names.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformType : ", platformType);
            jsonObject.put("name : ", name);
            jsonObject.put("version : ", version);
            jsonObject.put("productId : ", productId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
