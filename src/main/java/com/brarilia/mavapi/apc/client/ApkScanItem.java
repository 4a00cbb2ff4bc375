/*
 * Turns one stored ApkRecord into the JSON item that ApcClient.scan sends for its hash: the APK
 * size at the top level and every other detail under gen_data.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import app.db.ApkRecord;

public class ApkScanItem {
    @SerializedName("size")
    public Long size;
    @SerializedName("gen_data")
    public ApkDetails genData;

    public ApkScanItem(Long size, ApkDetails genData) {
        this.size = size;
        this.genData = genData;
    }

    /**
     * ramId is the parent APK hash, and null leaves parentApk null. Certificate hashes are stored
     * comma-joined, so "aa,bb" becomes the list [aa, bb], and a null column gives a null list.
     */
    public static ApkScanItem fromEntity(ApkRecord entity, String ramId, SdkInfo sdkInfo, DeviceInfo2 deviceInfo) {
        PackageInfo2 packageInfo = new PackageInfo2(entity.packageName, entity.versionName, entity.versionCode,
                entity.packageInstaller, entity.homeActivity, entity.launcherActivity, entity.launcherIconPresent,
                entity.deviceAdmin, entity.systemApp, entity.sdkMinVersion, entity.sdkTargetVersion);

        final String certificateHashes = entity.certificateHashes;
        final List<String> hashes = certificateHashes != null ? Arrays.asList(certificateHashes.split(",")) : null;

        final ApkDetails apkDetails = new ApkDetails(entity.dexSize, ramId != null ? new ParentApk(ramId) : null, packageInfo, hashes,
                sdkInfo, deviceInfo);
        return new ApkScanItem(entity.apkSize, apkDetails);
    }
}
