package com.fenlara.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.map2app.U6514770343624704A5724160613416960";
  public static final String BUILD_TYPE = "config";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 399018614;
  public static final String VERSION_NAME = "v1.9.9b018614";
}
