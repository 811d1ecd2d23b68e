package com.valtavel.wanbaowang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valtavel.wanbaowang";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3870;
  public static final String VERSION_NAME = "3.8.7.0";
}
