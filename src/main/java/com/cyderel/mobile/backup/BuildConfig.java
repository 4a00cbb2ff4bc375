package com.cyderel.mobile.backup;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.cyderel.mobile.backup";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mis_live";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final boolean IS_DEBUG = false;
    public static final String AMIS_BASE_URL = "https://mis.acmesoft.example";
    public static final String AMIS_BACKEND_BASE_URL = "http://www.acmesoft.example/as/tracking.aspx?";
    public static final String AMIS_GUID = "YOUR_AMIS_GUID";
}
