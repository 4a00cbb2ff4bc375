/*
 * Answers from PackageManager's declared system features whether the device has telephony, without
 * any runtime permission.
 */
package com.cyderel.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /** Call filtering needs a device that can make and receive calls. */
    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
