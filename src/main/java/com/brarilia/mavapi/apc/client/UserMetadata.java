/*
 * Carries the caller-supplied user id, serialized under user_randid in each scan request.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

public class UserMetadata {
    @SerializedName("user_randid")
    public String userRandId;

    public UserMetadata(String userId) {
        this.userRandId = userId;
    }
}
