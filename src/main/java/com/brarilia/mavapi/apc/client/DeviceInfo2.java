/*
 * Device description sent inside every scan item; ApcClient builds one per scan from Build.DEVICE,
 * Build.MODEL, the os.arch property, Build.CPU_ABI and Build.VERSION.RELEASE, in constructor
 * order.
 */
package com.brarilia.mavapi.apc.client;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo2 {
    @SerializedName("device")
    public String device;
    @SerializedName("model")
    public String model;
    @SerializedName("cpu_architecture")
    public String cpuArchitecture;
    @SerializedName("instruction_sets")
    public String instructionSets;
    @SerializedName("android_release")
    public String androidRelease;

    public DeviceInfo2(String device, String model, String cpuArchitecture, String instructionSets, String androidRelease) {
        this.device = device;
        this.model = model;
        this.cpuArchitecture = cpuArchitecture;
        this.instructionSets = instructionSets;
        this.androidRelease = androidRelease;
    }
}
