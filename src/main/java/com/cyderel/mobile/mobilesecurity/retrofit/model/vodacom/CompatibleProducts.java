/*
 * Groups mobile device entries, each a DeviceInfo with an expiry date and a server installation
 * id.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompatibleProducts
{
    @Expose
    @SerializedName("mobileDevices")
    public List<VodacomMobileDeviceInfo> mobileDevices;
}
