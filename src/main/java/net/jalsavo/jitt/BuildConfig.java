package net.jalsavo.jitt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.jalsavo.jitt.munich.zh";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "chinamunichzh";
    public static final int VERSION_CODE = 2058;
    public static final String VERSION_NAME = "2.2.12";
}
