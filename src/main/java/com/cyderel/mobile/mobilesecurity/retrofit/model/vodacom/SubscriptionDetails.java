/*
 * Subscription dates and period kept as strings exactly as received; nothing here parses them.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionDetails
{
	@Expose
	@SerializedName("activationDate")
	public String activationDate;

	/**
	 * period is plain text, so any unit or format is left to the code that reads it.
	 */
	@Expose
	@SerializedName("period")
	public String period;

	@Expose
	@SerializedName("expireDate")
	public String expireDate;

	public String getActivationDate() { return activationDate; }

	public void setActivationDate(String activationDate) { this.activationDate = activationDate; }

	public String getPeriod() { return period; }

	public void setPeriod(String period) { this.period = period; }
}
