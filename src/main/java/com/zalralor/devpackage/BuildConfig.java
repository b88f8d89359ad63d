package com.zalralor.devpackage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalralor.app_754";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1572870087;
  public static final String VERSION_NAME = "6.23.88-1-g158370f";
  
  public static final String DOMAIN = "appvendor.example";
}
