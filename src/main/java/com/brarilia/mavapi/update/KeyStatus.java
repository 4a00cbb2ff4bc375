package com.brarilia.mavapi.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarilia.mavapi.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the keys that were present when an update failed.
 */
public class KeyStatus {

    public String keyDirectory;
    public SharedPreferences preferences;

    /**
     * Creates an utility used to identify failed updates.
     *
     * @param context the context
     * @param installPath the directory containing the key files
     */
    public KeyStatus(Context context, String installPath) {
        keyDirectory = installPath;
        preferences = context.getSharedPreferences("mavapi_pref", Context.MODE_PRIVATE);
    }

    /**
     * Checks the key status.
     *
     * @return true if the current keys differ from the ones marked as failed,
     *         false otherwise or if there are no keys
     */
    public boolean check() {
        // Holds Base64 SHA-256 digests of the .key files present when markFailed last ran.
        Set<String> lastKeys = preferences.getStringSet("problem_with_keys", new HashSet<String>());

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The extension match ignores case, so "A.KEY" counts.
                return name.toLowerCase().endsWith(".key");
            }
        };

        String[] list = new File(keyDirectory).list(filter);
        if (list == null || list.length == 0) {
            return false;
        }

        // Nothing is marked as failed, so any present keys count as changed.
        if (lastKeys.size() == 0) {
            return true;
        }
        // A different count means the key set changed. Otherwise every file's digest must already
        // be in the stored set.
        if (list.length != lastKeys.size()) {
            return true;
        }

        for (String name : list) {
            File file = new File(keyDirectory, name);
            if (!file.isFile()) {
                continue;
            }
            String checksum = FileUtils.computeBase64ShaForFile(file, "SHA-256");
            if (!lastKeys.contains(checksum)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the failed key status.
     */
    public void clear() {
        preferences.edit().remove("problem_with_keys").apply();
    }

    /**
     * Change the failed key status.
     */
    public void markFailed() {
        Set<String> newKeys = new HashSet<>();

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".key");
            }
        };

        String[] list = new File(keyDirectory).list(filter);
        // With no keys present, the previous mark is left untouched.
        if (list == null || list.length == 0) {
            return;
        }

        for (String name : list) {
            File file = new File(keyDirectory, name);
            if (file.isFile()) {
                newKeys.add(FileUtils.computeBase64ShaForFile(file, "SHA-256"));
            }
        }

        // apply() stores the set asynchronously.
        preferences.edit().putStringSet("problem_with_keys", newKeys).apply();
    }
}

/* Local Variables: */
/* mode: java */
/* c-basic-offset: 4 */
/* tab-width: 4 */
/* End: */
