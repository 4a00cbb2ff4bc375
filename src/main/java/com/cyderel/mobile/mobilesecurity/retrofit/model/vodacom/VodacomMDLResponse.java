/*
 * Response envelope with a numeric code, a developer message, device data, a username and
 * subscription info.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomMDLResponse
{

    /**
     * An int, so a response without a code reads as 0.
     */
    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("developerMessage")
    public String developerMessage;

    @Expose
    @SerializedName("data")
    public DeviceData data;

    /**
     * The JSON key is username while the field is userName.
     */
    @Expose
    @SerializedName("username")
    public String userName;

    @Expose
    @SerializedName("vodacomSubscriptionInfo")
    public VodacomSubscriptionInfo vodacomSubscriptionInfo;
}
