package com.cyderel.mobile.mobilesecurity.vodacom.data;

import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginVodacomData extends LoginData {

    public LoginVodacomData() {
    }

    @Expose
    @SerializedName("affiliate")
    public String affiliate="vodacom";
}
