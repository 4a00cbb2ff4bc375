/*
 * Response payload listing packages; packages stays null when the JSON has no such key.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckLicenseNoSubscriptionValidResponseData
{
    @Expose
    @SerializedName("packages")
    public List<VodacomPackageData> packages;

	public List<VodacomPackageData> getPackages() { return packages; }

	public void setPackages(List<VodacomPackageData> packages) { this.packages = packages; }
}
