/*
 * Gson fills these three fields from the keys named in the annotations, and the getters return
 * them unchanged. Price and duration stay strings as received, with no parsing or checking, and a
 * key absent from the JSON leaves its field null.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subscription package of the CheckLicense 57 answer ("packages"). It is also passed as JSON
 * from VodacomChooseLicenseOption to VodacomSubscriptionConfirmation.
 */
public class VodacomPackageData {
    @Expose
    @SerializedName("standardPrice")
    public String standardPrice;
    @Expose
    @SerializedName("duration")
    public String duration;
    @Expose
    @SerializedName("packageId")
    public String packageId;

    public String getStandardPrice() { return standardPrice; }

    public String getDuration() { return duration; }

    public String getPackageId() { return packageId; }
}
