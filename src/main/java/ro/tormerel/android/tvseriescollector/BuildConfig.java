package ro.tormerel.android.tvseriescollector;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ro.tormerel.android.tvseriescollector.light";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "light";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.3.0";
  public static final boolean isFree = true;
}
