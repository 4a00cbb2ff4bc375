/*
 * Builds an identifier for this device from system values through WebServicesUtils.SHA1.
 */
package com.cyderel.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cyderel.utils.WebServicesUtils;

public class DeviceUtils {
    /** A stable hash of this device: SHA-1 of its Android id, maker and model; never empty. */
    public static String getDeviceHash(Context context) {
        // A null ANDROID_ID is joined as the text "null", so the input is never empty. When the
        // hash is null or empty, this raw joined text is returned instead.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + Build.MANUFACTURER + Build.MODEL;
        String hash = WebServicesUtils.SHA1(id);
        return hash == null || hash.isEmpty() ? id : hash;
    }
}
