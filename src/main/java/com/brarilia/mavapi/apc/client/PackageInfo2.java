/*
 * Package metadata copied from an ApkRecord and serialized under package_info in each scan item.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

public class PackageInfo2 {
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("version_name")
    public String versionName;
    @SerializedName("version_code")
    public Integer versionCode;
    @SerializedName("package_installer")
    public String packageInstaller;
    @SerializedName("home_activity")
    public String homeActivity;
    @SerializedName("launcher_activity")
    public String launcherActivity;
    @SerializedName("launcher_icon_present")
    public Integer launcherIconPresent;
    @SerializedName("device_admin")
    public Integer deviceAdmin;
    @SerializedName("system_app")
    public Integer systemApp;
    @SerializedName("sdk_minversion")
    public Integer sdkMinVersion;
    @SerializedName("sdk_targetversion")
    public Integer sdkTargetVersion;

    /**
     * Parameters are positional and many share String or Integer types, so reordering them here or
     * in ApkScanItem.fromEntity still compiles but sends values under the wrong keys. mainActivity
     * is stored as launcherActivity, iconPresent as launcherIconPresent and deviceAdministrator as
     * deviceAdmin. The flag fields are Integer values copied as they are from the record.
     */
    public PackageInfo2(String packageName, String versionName, Integer versionCode, String packageInstaller,
                        String homeActivity, String mainActivity, Integer iconPresent, Integer deviceAdministrator,
                        Integer systemApp, Integer sdkMinVersion, Integer sdkTargetVersion) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageInstaller = packageInstaller;
        this.homeActivity = homeActivity;
        this.launcherActivity = mainActivity;
        this.launcherIconPresent = iconPresent;
        this.deviceAdmin = deviceAdministrator;
        this.systemApp = systemApp;
        this.sdkMinVersion = sdkMinVersion;
        this.sdkTargetVersion = sdkTargetVersion;
    }
}
