package com.veltefen.bighealthjava;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.veltefen.bighealthjava";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 10004;
  // Field from default config.
  public static final String VERSION_NAME = "1.0.4";
}
