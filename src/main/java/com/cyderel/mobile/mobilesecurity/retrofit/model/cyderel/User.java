/*
 * Account holder sent under the user key of CreateAccountData and VodacomPurchaseSubscriptionData.
 */
package com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class User {


    @Expose
    @SerializedName("username")
    public String username ;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    /**
     * firstName and lastName default to empty strings, so a default Gson still writes both keys
     * when no names are known.
     */
    public User(String username, String password) {
        this.username = username;
        this.password = password;
        this.firstName = "";
        this.lastName = "";
    }

    /**
     * Debug JSON with all four fields; the key spacing varies from key to key and none match the
     * serialized names.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username :", username);
            jsonObject.put("password: ", password);
            jsonObject.put("firstName : ", firstName);
            jsonObject.put("lastName : ", lastName);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
