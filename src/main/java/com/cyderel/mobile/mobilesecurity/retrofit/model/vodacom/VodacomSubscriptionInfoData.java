/*
 * Subscription record with ids for subscription, transaction, product and package, plus period and
 * phone number, all stored as strings.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.vodacom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomSubscriptionInfoData
{
    /**
     * No constructor sets defaults, so a default Gson reads absent keys as null and omits null
     * fields when writing.
     */
    @Expose
    @SerializedName("subscriptionId")
    public String subscriptionId;

    @Expose
    @SerializedName("transactionId")
    public String transactionId;

    @Expose
    @SerializedName("productId")
    public String productId;

    @Expose
    @SerializedName("packageId")
    public String packageId;

    /**
     * Stored as text, like the period in SubscriptionDetails, so no unit is fixed here.
     */
    @Expose
    @SerializedName("subscriptionPeriod")
    public String subscriptionPeriod;

    @Expose
    @SerializedName("phoneNumber")
    public String phoneNumber;

    /**
     * Each accessor pair only reads or writes its matching public field, so setting the field
     * directly has the same effect.
     */
    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId)
    {
        this.subscriptionId = subscriptionId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getPackageId()
    {
        return packageId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public String getSubscriptionPeriod()
    {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod)
    {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
}
