/*
 * Gson model for a purchase callback: a success flag plus error type, cause and description
 * strings. PurchaseResultBroadcastReceiver fills it from the purchaseCommand extra and reads only
 * the success flag.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomPurchaseCallbackData {

    public VodacomPurchaseCallbackData() {
    }


    /**
     * When this key is absent from the JSON, the flag stays false, so the receiver treats the
     * purchase as failed.
     */
    @SerializedName("callbackSuccess")
    @Expose
    public boolean callbackSuccess;

    /**
     * The error strings stay null when their keys are missing from the JSON.
     */
    @SerializedName("errorType")
    @Expose
    public String errorType;

    @SerializedName("errorCause")
    @Expose
    public String errorCause;


    @SerializedName("errorDescription")
    @Expose
    public String errorDescription;

    public boolean isCallbackSuccess() {
        return callbackSuccess;
    }

    public void setCallbackSuccess(boolean callbackSuccess) {
        this.callbackSuccess = callbackSuccess;
    }
    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String initializationToken) {
        this.errorType = initializationToken;
    }
    public String getErrorCause() {
        return errorCause;
    }

    public void setErrorCause(String initializationToken) {
        this.errorCause = initializationToken;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String initializationToken) {
        this.errorDescription = initializationToken;
    }
}
