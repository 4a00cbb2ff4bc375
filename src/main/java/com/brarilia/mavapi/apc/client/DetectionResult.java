/*
 * Verdict for one hash, parsed from the scan reply; ApcClient reads detName, ttl in seconds and
 * category.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

public class DetectionResult {
    @SerializedName("known")
    public Boolean known;
    @SerializedName("det_name")
    public String detName;
    @SerializedName("ttl")
    public Long ttl;
    @SerializedName("cat")
    public Integer category;
}
