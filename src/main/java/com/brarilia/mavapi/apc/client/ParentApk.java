/*
 * Serializes the installer's hash as a sha_256 entry under parent_apk in ApkDetails.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

public class ParentApk {
    @SerializedName("sha_256")
    public String sha256;

    public ParentApk(String s256) {
        sha256 = s256;
    }
}
