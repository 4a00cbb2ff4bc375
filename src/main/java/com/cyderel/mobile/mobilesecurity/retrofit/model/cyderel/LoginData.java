/*
 * When a LoginData is serialized, Gson maps each public field to the JSON key named in its
 * annotation. @Expose matters only to a Gson built to exclude fields without it.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /amis/v2/bg/admin/login, filled by RetrofitUtils.getLoginData. deviceInfo may be
 * null (no READ_PHONE_STATE); Gson then leaves the key out.
 */
public class LoginData {

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("deviceInfo")
    public DeviceInfo deviceInfo;

    @Expose
    @SerializedName("cid")
    public String cid;

    @Expose
    @SerializedName("affiliate")
    public String affiliate;
}
