/*
 * Subscription type and activation time from a response, both strings left unparsed.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomSubscriptionInfo
{

    @Expose
    @SerializedName("subscriptionType")
    public String subscriptionType;

    @Expose
    @SerializedName("activationTime")
    public String activationTime;

}
