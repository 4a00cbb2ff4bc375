/*
 * Holds the account's device lists and the flag for uploading data on AMIS. The flag lives in
 * preferences, so it survives restarts; the lists are static fields, shared across the process and
 * null until assigned.
 */
package com.cyderel.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class AccountTools {

    /** Same preferences file and key as UploadEventsProvider, which clears the flag on 401/404/408/422. */
    public static final String UPLOAD_PREFERENCES = "AMIS_UPLOAD_DATA";
    public static final String UPLOAD_FLAG_KEY = "flagUploadData";

    /**
     * Plain static lists with no locking: every caller sees, and can replace, the same instances.
     */
    public static List<AssociatedDevice> onlineDriveDevices;
    public static List<AssociatedDevice> displayedDevices;
    public static List<AssociatedDevice> associatedDevicesListEnabledOne;

    /**
     * False until a successful login sets it (nothing is uploaded for an unknown account).
     */
    public static boolean isShouldUploadDataOnAmis(Context ctx) {
        return ctx.getSharedPreferences(UPLOAD_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(UPLOAD_FLAG_KEY, false);
    }

    public static void setShouldUploadDataOnAmis(Context ctx, boolean shouldUpload) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(UPLOAD_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(UPLOAD_FLAG_KEY, shouldUpload);
        // apply writes to disk asynchronously, but reads in the same process see the new value at
        // once.
        editor.apply();
    }
}
