/*
 * Registration request body holding credentials, a Device, the requestFree flag, and cid, pid and
 * affiliate values set by the constructor.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterData {


    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("device")
    public Device device;

    /**
     * A primitive, so it defaults to false and Gson always writes it.
     */
    @Expose
    @SerializedName("requestFree")
    public boolean requestFree;

    @Expose
    @SerializedName("cid")
    public String cid;

    @Expose
    @SerializedName("pid")
    public String pid;

    @Expose
    @SerializedName("affiliate")
    public String affiliate;

    /**
     * pid starts empty rather than null, so a default Gson writes it as an empty string instead of
     * leaving the key out.
     */
    public RegisterData() {
        cid = "32";
        pid = "";
        affiliate ="cyderel";

    }

    /**
     * device must be set before this is called; requestFree and pid are not included in this debug
     * output.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username : ", username);
            jsonObject.put("password : ", password);
            jsonObject.put("device : ", device.toString());
            jsonObject.put("cid : ", cid);
            jsonObject.put("affilate : ", affiliate);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
