/*
 * Watches SIM-state broadcasts and locks the device when the SIM changes and the user has enabled
 * lock-on-SIM-change. When the SIM is ready and READ_PHONE_STATE is granted, onReceive compares
 * the SIM serial with the one stored in "appSettings". The first serial seen is stored without any
 * action; a different later serial is stored and then CheckSIMChanged runs. CheckSIMChanged calls
 * tryLOCK only when the device admin is active and the lock setting is "ON". tryWIPE deletes each
 * storage root recursively, asks DevicePolicyManager to wipe data including external storage, and
 * logs the command.
 */
package com.cyderel.mobile.mobilesecurity.antitheft;

import app.util.text.builder.TextBuilder;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver;
import com.cyderel.mobile.mobilesecurity.gcm.StorageOptions;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

import java.io.File;

public class SimStateBroadcastReceiver extends BroadcastReceiver {
    public static final String PREFS_NAME = "BG_LAST_SIM_STATE";

    /**
     * Deletes depth-first, children before parent, because File.delete removes only empty
     * directories. A null or missing path returns at once. A directory whose contents cannot be
     * listed is left in place with everything inside it. A failed delete only builds a message,
     * and the recursion carries on.
     */
    public static void deleteRecursiveDirectory(File fileOrDirectory) {
        // Check to catch issues in my implementation
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        // Check if it is a directory so we need to delete its contents
        if (fileOrDirectory.isDirectory()) {
            // Check that we can get the list of files
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return;
            }

            // Delete each file/directory it contains
            for (File child : files) {
                deleteRecursiveDirectory(child);
            }
        }

        // If we reach here, we have an empty dir or file so safe to delete it
        if (!fileOrDirectory.delete()) {
            TextBuilder.startWith("File cannot be deleted: ", fileOrDirectory, " is folder ").append(fileOrDirectory.isDirectory()).toString();
        }
    }

    public static void tryWIPE(final Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        StorageOptions.determineStorageOptions();
        // Each path returned by StorageOptions is treated as a root and removed together with
        // everything under it.
        for(String path : StorageOptions.determineStorageOptions()) {
            File rootPath = new File(path);
            deleteRecursiveDirectory(rootPath);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
        else {
        }
        // DevicePolicyManager allows this call only for an active admin that holds the wipe
        // policy.
        policyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);

        // The localized template gets "WIPE" in its format placeholder; the event is logged only
        // if wipeData returned normally.
        EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.AT_COMMAND_EXECUTED.getLocalizedName(context),
                "WIPE"), EventTypes.EVENT_TYPE.ATT);
    }

    public static void tryLOCK(final Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Errors from lockNow are caught and printed, so the lock event below is still logged.
        try {
            policyManager.lockNow();
        } catch (Exception e){
            e.printStackTrace();
        }

        final String attEventDeviceLocked = EventTypes.EVENT.AT_DEVICE_LOCKED.getLocalizedName(context);
        EventsLoggingManager.WriteEventWithTimestamp(attEventDeviceLocked, EventTypes.EVENT_TYPE.ATT);
    }

    public SharedPreferences applicationModulesSettings;

    public Context context;

    /**
     * Does nothing when showMessage is false or the admin is inactive. Unset settings default to
     * "OFF", and the comparison ignores case, so "on" also enables locking.
     */
    public static void CheckSIMChanged(final Context context, final boolean showMessage) {
        final SharedPreferences appSettings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        final String wipeIntruder = appSettings.getString("app_settings_BG_wipeDeviceSimChange", "OFF");
        final String lockIntruder = appSettings.getString("app_settings_BG_lockOnSimChange", "OFF");

        final SharedPreferences applicationModulesSettings = context.getSharedPreferences("BG_SETTINGS", Context.MODE_PRIVATE);
        final DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(context, CydeRelDeviceAdminReceiver.class);
        final boolean admin = policyManager.isAdminActive(adminReceiver);

        if (showMessage && admin) {
            if (lockIntruder.equalsIgnoreCase("ON")) {
                tryLOCK(context);
            }
            if (wipeIntruder.equalsIgnoreCase("ON")) {
                // Wiping on SIM change is not performed
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        applicationModulesSettings = context.getSharedPreferences("BG_SETTINGS", Context.MODE_PRIVATE);

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY is handled; every other state is ignored.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY: {
                final SharedPreferences appSettings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
                String lastSimSerialNo = appSettings.getString("app_settings_BG_lastSimSerialNo", "");
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without the permission the serial is not read and the stored one stays
                // unchanged.
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                String SimSerialNo = telephonyMgr.getSimSerialNumber();
                // A null serial is ignored. The comparison ignores case, so the same serial in a
                // different case does not count as a change.
                if (SimSerialNo != null && SimSerialNo.equalsIgnoreCase(lastSimSerialNo) == false) {
                    // The stored value equals the default returned when nothing was saved, meaning
                    // no SIM has been recorded yet, so this serial becomes the baseline and no
                    // action follows.
                    if (lastSimSerialNo.equalsIgnoreCase("") == true) {
                        // First sim !!
                        SharedPreferences.Editor editor = appSettings.edit();
                        editor.putString("app_settings_BG_lastSimSerialNo", SimSerialNo);
                        editor.commit();
                    }
                    else {
                        // The new serial is saved before CheckSIMChanged runs, so the next
                        // broadcast for the same SIM matches it and does not lock the device
                        // again.
                        SharedPreferences.Editor editor = appSettings.edit();
                        editor.putString("app_settings_BG_lastSimSerialNo", SimSerialNo);
                        editor.commit();

                        CheckSIMChanged(this.context, true);
                    }
                }
            }
            break;

            default: {
            }
        }
    }
}
