/*
 * Purchase request body combining phone number, package id, a User and a Device; the constructor
 * sets affiliate and cid, and the other fields stay null until set.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.Device;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomPurchaseSubscriptionData
{
    @Expose
    @SerializedName("affiliate")
    public String affiliate;

    @Expose
    @SerializedName("cid")
    public String cid;

    @Expose
    @SerializedName("phoneNumber")
    public String phoneNumber;

    @Expose
    @SerializedName("packageId")
    public String packageId;

    @Expose
    @SerializedName("user")
    public User user;

    @Expose
    @SerializedName("device")
    public Device device;

    /**
     * cid matches the default in CreateAccountData and RegisterData, while affiliate gets a
     * different value.
     */
    public VodacomPurchaseSubscriptionData()
    {
        affiliate = "vodacom";
        cid = "32";
    }
}
