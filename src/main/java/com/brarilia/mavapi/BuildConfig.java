package com.brarilia.mavapi;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.brarilia.mavapi";
    public static final String BUILD_TYPE = "release";
    public static final String EngineVersion = "8.3.62.108";
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.brarilia.mavapi";
    public static final int VERSION_CODE = 240;
    public static final String VERSION_NAME = "2.6.0";
    public static final boolean DEBUG = false;
}
