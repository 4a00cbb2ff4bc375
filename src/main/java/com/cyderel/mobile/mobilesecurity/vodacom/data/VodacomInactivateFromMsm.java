/*
 * Gson model for an inactivation response holding one boolean, inactivateSuccess; a response
 * without that key leaves it at its default of false.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VodacomInactivateFromMsm  {



    @SerializedName("inactivateSuccess")
    @Expose
    public boolean inactivateSuccess;

    public boolean isInactivateSuccess() {
        return inactivateSuccess;
    }

    public void setInactivateSuccess(boolean inactivateSuccess) {
        this.inactivateSuccess = inactivateSuccess;
    }

}
