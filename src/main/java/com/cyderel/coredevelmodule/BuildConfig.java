package com.cyderel.coredevelmodule;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyderel.coredevelmodule";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
    
  public static final String AMIS_BACKEND_BASE_URL = "http://www.vendor.example/bg/tracking.aspx?";
  public static final String AMIS_BASE_URL = "https://mis.vendor.example";
  public static final String AMIS_GUID = "YOUR_AMIS_GUID";
  
  public static final boolean IS_DEBUG = false;
}
