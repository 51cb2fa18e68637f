package com.pellatec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "geo.mx.tequila";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tequila";
  public static final int VERSION_CODE = 1440;
  public static final String VERSION_NAME = "1.4.4";
}
