package com.brarilia.mavapi;

import android.content.Context;

import com.brarilia.mavapi.utils.AssetExtractionManager;
import com.brarilia.mavapi.utils.FileUtils;
import com.getkeepsafe.relinker.ReLinker;

import java.io.File;
import java.io.IOException;

public class Mavapi {
    public static MavapiConfig config;
    public static boolean initialized;
    public static final String LOG_TAG = "Mavapi";

    public static MavapiConfig getConfig() {
        return config;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns false on null arguments, a temp-folder failure, a native library load failure or an
     * asset extraction error. config is replaced before these checks, so a failed call still
     * overwrites it. initialized is never reset to false.
     */
    public static synchronized boolean initialize(Context context, MavapiConfig mavapiConfig) {
        if (context == null || mavapiConfig == null) {
            return false;
        }
        config = mavapiConfig;
        try {
            if (!FileUtils.prepareDir(mavapiConfig.getTempPath())) {
                return false;
            }
        }
        catch (Exception exception) {
            return false;
        }
        // loadNativeLibs returns false on a failed native load, so initialize returns false.
        if (!Mavapi.loadNativeLibs(context)) {
            return false;
        }
        try {
            String installPath = new File(mavapiConfig.getInstallPath()).getAbsolutePath();
            AssetExtractionManager.extract(context.getAssets(), "antivirus", installPath, context.getSharedPreferences("mavapi_pref", 0));
        }
        catch (IOException iOException) {
            return false;
        }
        initialized = true;
        return true;
    }

    /**
     * ReLinker messages are discarded. Returns false if the library did not load; MavapiAPC ignores
     * the result, as it runs without the native checks.
     */
    public static synchronized boolean loadNativeLibs(Context context) {
        try {
            ReLinker.log(new ReLinker.Logger() {
                @Override
                public void log(String message) {
                }
            }).loadLibrary(context, "antivirus");
            return true;
        }
        catch (Exception | UnsatisfiedLinkError exception) {
            return false;
        }
    }
}
