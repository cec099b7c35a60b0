package com.valtetia.mengtu3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valtetia.mengtu3.hmppxyj";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 57227;
    public static final String VERSION_NAME = "1.25.0211.57227";
}
