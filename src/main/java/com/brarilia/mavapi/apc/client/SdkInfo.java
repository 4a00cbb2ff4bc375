/*
 * A plain Gson data holder. The SerializedName strings, not the field names, set the snake_case
 * keys sent to the server, so a field can be renamed but its annotation must keep the server's
 * key.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

/** SDK and host-app details sent with every queried APK (under gen_data.sdk_info). */
public class SdkInfo {
    @SerializedName("language")
    public String language;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("app_id")
    public String appId;

    public SdkInfo(String language, String sdkVersion, String appName, String appVersion, String appId) {
        this.language = language;
        this.sdkVersion = sdkVersion;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appId = appId;
    }
}
