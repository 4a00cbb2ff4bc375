/*
 * Adds a phone number to LoginData and exposes LoginData's inherited affiliate field through
 * accessors.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomCheckLicenseData extends LoginData
{
	@Expose
	@SerializedName("phoneNumber")
	public String phoneNumber;

	/**
	 * phoneNumber starts empty rather than null, so a default Gson still writes it when no number
	 * is set.
	 */
	public VodacomCheckLicenseData()
	{
		super();
		phoneNumber = "";
	}

	public String getAffiliate() { return affiliate; }

	public void setAffiliate(String affiliate) { this.affiliate = affiliate; }
}
