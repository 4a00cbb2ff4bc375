/*
 * Serves as both request and reply body of the scan call: sha256 holds hash-keyed items going out
 * and hash-keyed verdicts coming back. ApcClient always sends flags as 0.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ScanRequest {
    @SerializedName("sha256")
    public JsonElement sha256;
    @SerializedName("metadata")
    public UserMetadata metadata;
    @SerializedName("flags")
    public Integer flags;

    public ScanRequest(JsonElement sha256, UserMetadata metadata, Integer flags) {
        this.sha256 = sha256;
        this.metadata = metadata;
        this.flags = flags;
    }

    public JsonElement getSha256() {
        return sha256;
    }
}
