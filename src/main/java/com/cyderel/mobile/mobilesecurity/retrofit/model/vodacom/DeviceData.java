/*
 * Holds the data part of VodacomMDLResponse as a list of CompatibleProducts.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceData
{
    @Expose
    @SerializedName("compatibleProductsWithNoSlots")
    public List<CompatibleProducts> compatibleProductsWithNoSlots;
}
