package com.bralatix.MSH52.m4399;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bralatix.MSH52.m4399";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fourthreenine";
  public static final int VERSION_CODE = 249;
  public static final String VERSION_NAME = "249.0";
}
