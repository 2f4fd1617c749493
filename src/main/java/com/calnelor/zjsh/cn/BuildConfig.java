package com.calnelor.zjsh.cn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.calnelor.zjsh.cn";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 413;
    public static final String VERSION_NAME = "98.413";
}
