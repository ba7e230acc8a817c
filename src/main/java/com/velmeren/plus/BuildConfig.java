package com.velmeren.plus;

/**
 * Build constants. This build makes the release form of the app; the version matches the
 * manifest's versionName and versionCode.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 41852;
    public static final String VERSION_NAME = "4.18.5.2";
}
