/*
 * Response entry that adds two strings to DeviceInfo; Gson builds it through the no-argument
 * constructor chain, so keys absent from the response keep DeviceInfo's fixed defaults instead of
 * becoming null.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.DeviceInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomMobileDeviceInfo extends DeviceInfo
{
    @Expose
    @SerializedName("expireDate")
    public String expireDate;

    @Expose
    @SerializedName("serverInstallationId")
    public String serverInstallationId;
}
