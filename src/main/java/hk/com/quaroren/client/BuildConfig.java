package hk.com.quaroren.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.com.quaroren.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 165;
  public static final String VERSION_NAME = "1.6.8";
}
