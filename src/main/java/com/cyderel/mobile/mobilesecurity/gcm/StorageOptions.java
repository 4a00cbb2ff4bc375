/*
 * Lists the storage root paths that exist now: the primary external storage when it is mounted,
 * then each directory named in the SECONDARY_STORAGE environment variable.
 */
package com.cyderel.mobile.mobilesecurity.gcm;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The mounted storage roots: the primary external storage and the secondary volumes the system
 * names in SECONDARY_STORAGE.
 */
public class StorageOptions {

    public static String[] determineStorageOptions() {
        // Insertion-ordered set: the primary root stays first, and a secondary entry equal to it
        // is not listed twice.
        Set<String> roots = new LinkedHashSet<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            // Entries are separated by File.pathSeparator; one that is not an existing directory
            // is dropped, so the result can be an empty array.
            for (String path : secondary.split(File.pathSeparator)) {
                if (new File(path).isDirectory()) {
                    roots.add(path);
                }
            }
        }
        return roots.toArray(new String[0]);
    }
}
