package com.cydaria.xiaoketang;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.cydaria.xiaoketang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "XKT360321";
  public static final int VERSION_CODE = 10000;
  public static final String VERSION_NAME = "1.0.0";
}
