/*
 * Request body with affiliate, credentials, pid and phone number; there is no constructor, so
 * every field starts null until set through a setter or directly.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvalidateSubscriptionData
{
	@Expose
	@SerializedName("affiliate")
	public String affiliate;

	@Expose
	@SerializedName("userName")
	public String userName;

	@Expose
	@SerializedName("password")
	public String password;

	/**
	 * Unlike RegisterData, pid gets no empty default here.
	 */
	@Expose
	@SerializedName("pid")
	public String pid;

	@Expose
	@SerializedName("phoneNumber")
	public String phoneNumber;

	/**
	 * The accessors only get or set, adding no checks or defaults.
	 */
	public String getAffiliate() { return affiliate; }

	public void setAffiliate(String affiliate) { this.affiliate = affiliate; }

	public String getUserName() { return userName; }

	public void setUserName(String userName) { this.userName = userName; }

	public String getPassword() { return password; }

	public void setPassword(String password) { this.password = password; }

	public String getPid() { return pid; }

	public void setPid(String pid) { this.pid = pid; }

	public String getPhoneNumber() { return phoneNumber; }

	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
