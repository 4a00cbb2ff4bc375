/*
 * A plain holder of two public names, unset until a caller assigns them.
 */
package com.cyderel.common;

/**
 * This device as the online drive knows it: deviceName is its folder on the drive, deviceId the
 * name restored files are filed under.
 */
public class DeviceInfo {
    public String deviceName;
    public String deviceId;
}
