package com.valvidex.notificationapps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvidex.notificationapps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.5";
  public static final boolean PAID = false;
  public static final boolean TEST = false;
}
