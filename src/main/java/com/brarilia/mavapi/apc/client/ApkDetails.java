/*
 * Holds the per-APK detail block that ApkScanItem nests under gen_data, with each field written
 * under its SerializedName key. ApkScanItem.fromEntity fills it from one record plus the shared
 * SDK and device info, and the default Gson used here leaves null fields, such as a missing
 * parent_apk, out of the JSON.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApkDetails {
    @SerializedName("dex_size")
    public Long dexSize;
    @SerializedName("parent_apk")
    public ParentApk parentApk;
    @SerializedName("package_info")
    public PackageInfo2 packageInfo;
    @SerializedName("certificate_hash")
    public List<String> certificateHash;
    @SerializedName("sdk_info")
    public SdkInfo sdkInfo;
    @SerializedName("device_info")
    public DeviceInfo2 deviceInfo;

    public ApkDetails(Long dexSize, ParentApk parentApk, PackageInfo2 packageInfo, List<String> certificateHash,
                      SdkInfo sdkInfo, DeviceInfo2 deviceInfo) {
        this.dexSize = dexSize;
        this.parentApk = parentApk;
        this.packageInfo = packageInfo;
        this.certificateHash = certificateHash;
        this.sdkInfo = sdkInfo;
        this.deviceInfo = deviceInfo;
    }
}
