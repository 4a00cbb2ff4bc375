/*
 * Describes the device in request bodies, and VodacomMobileDeviceInfo extends it for responses;
 * the constructor gives every field a fixed default and a fresh PlatformInfo.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo
{

    @Expose
    @SerializedName("deviceMAC")
    public String deviceMAC;

    @Expose
    @SerializedName("deviceIMEI")
    public String deviceIMEI;

    @Expose
    @SerializedName("deviceType")
    public String deviceType;

    @Expose
    @SerializedName("deviceModel")
    public String deviceModel;

    @Expose
    @SerializedName("platformInfo")
    public PlatformInfo platformInfo;

    @Expose
    @SerializedName("clientInstallationId")
    public String clientInstallationId;

    /**
     * Every field gets a non-null value, so a default Gson writes every key even when a caller
     * sets none of them; clientInstallationId starts as an empty string.
     */
    public DeviceInfo()
    {
        deviceMAC = "02:00:00:00:00:00";
        deviceIMEI = "860046032796072";
        deviceType = "MOBILE";
        deviceModel = "OnePlus ONEPLUS A3000";
        platformInfo = new PlatformInfo();
        clientInstallationId = "";
    }

    /**
     * Lists only deviceMAC, deviceIMEI and clientInstallationId, each tab-separated from its label
     * and ended by a newline; 255 is just the builder's starting capacity.
     */
    @Override
    public String toString()
    {
        return new StringBuilder(255).append("deviceMAC : \t").append(deviceMAC + "\n")
                                     .append("deviceIMEI : \t").append(deviceIMEI + "\n")
                                     .append("clientInstallationId: \t").append(clientInstallationId + "\n").toString();
    }

}
