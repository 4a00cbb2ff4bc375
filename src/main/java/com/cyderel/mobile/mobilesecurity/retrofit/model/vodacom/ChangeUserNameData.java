/*
 * Request body for a username change, holding new and old usernames and passwords plus affiliate,
 * installation id and phone number. No constructor sets defaults, so unset fields stay null and a
 * default Gson leaves them out of the JSON.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangeUserNameData
{
	@Expose
	@SerializedName("affiliate")
	public String affiliate;

	@Expose
	@SerializedName("clientInstallationId")
	public String clientInstallationId;

	@Expose
	@SerializedName("userName")
	public String userName;

	@Expose
	@SerializedName("oldUserName")
	public String oldUserName;

	@Expose
	@SerializedName("oldPassword")
	public String oldPassword;

	@Expose
	@SerializedName("password")
	public String password;

	@Expose
	@SerializedName("phoneNumber")
	public String phoneNumber;

	/**
	 * The accessors only read or write the public fields with no checks, so assigning a field
	 * directly has the same effect.
	 */
	public String getAffiliate() { return affiliate; }

	public void setAffiliate(String affiliate) { this.affiliate = affiliate; }

	public String getClientInstallationId() { return clientInstallationId; }

	public void setClientInstallationId(String clientInstallationId) { this.clientInstallationId = clientInstallationId; }

	public String getUserName() { return userName; }

	public void setUserName(String userName) { this.userName = userName; }

	public String getOldUserName() { return oldUserName; }

	public void setOldUserName(String oldUserName) { this.oldUserName = oldUserName; }

	public String getOldPassword() { return oldPassword; }

	public void setOldPassword(String oldPassword) { this.oldPassword = oldPassword; }

	public String getPassword() { return password; }

	public void setPassword(String password) { this.password = password; }

	public String getPhoneNumber() { return phoneNumber; }

	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
