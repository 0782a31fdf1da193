package com.lornelix.core_ui;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.lornelix.core_ui";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.lornelix.core_ui";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";
}
