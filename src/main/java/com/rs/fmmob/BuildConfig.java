package com.rs.fmmob;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.rs.fmmob";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10001;
    public static final String VERSION_NAME = "20.1";
}
