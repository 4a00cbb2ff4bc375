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
            String string = LOG_TAG;
            return false;
        }
        config = mavapiConfig;
        try {
            if (!FileUtils.prepareDir(mavapiConfig.getTempPath())) {
                String string = LOG_TAG;
                String message = "Failed to create temporary folder " + mavapiConfig.getTempPath();
                return false;
            }
        }
        catch (Exception exception) {
            String string = LOG_TAG;
            String string2 = LOG_TAG;
            exception.toString();
            return false;
        }
        try {
            // loadNativeLibs returns false on a failed native load, so initialize returns false.
            if (!Mavapi.loadNativeLibs(context)) {
                return false;
            }
        }
        catch (Exception exception) {
            String string = LOG_TAG;
            String string2 = LOG_TAG;
            exception.toString();
            return false;
        }
        try {
            String string = new File(mavapiConfig.getInstallPath()).getAbsolutePath();
            AssetExtractionManager.extract(context.getAssets(), "antivirus", string, context.getSharedPreferences("mavapi_pref", 0));
        }
        catch (IOException iOException) {
            String string = LOG_TAG;
            return false;
        }
        boolean bl = true;
        initialized = bl;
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
                public void log(String string) {
                    String string2 = Mavapi.LOG_TAG;
                }
            }).loadLibrary(context, "antivirus");
            return true;
        }
        catch (Exception | UnsatisfiedLinkError exception) {
            String string = LOG_TAG;
            return false;
        }
    }
}
