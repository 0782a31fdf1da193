package com.lornelix.sa;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lornelix.sa";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 25060000;
  public static final String VERSION_NAME = "25.6.0";
}
