/*
 * Request body for account creation that pairs a User and a Device, with cid and affiliate
 * defaults set by the constructor; Gson uses the @SerializedName keys, while toString builds a
 * separate debug JSON.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountData {

    @Expose
    @SerializedName("cid")
    public String cid;

    @Expose
    @SerializedName("affiliate")
    public String affiliate;

    @Expose
    @SerializedName("device")
    public Device device;

    @Expose
    @SerializedName("user")
    public User user;



    public CreateAccountData() {
        cid = "32";
        affiliate = "cyderel";
    }

    /**
     * Calls user.toString and device.toString, so both must be set first; the keys contain " : "
     * and are not the names sent over the wire.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user : ", user.toString());
            jsonObject.put("device : ", device.toString());
            jsonObject.put("cid : ", cid);
            jsonObject.put("affilate : ", affiliate);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
