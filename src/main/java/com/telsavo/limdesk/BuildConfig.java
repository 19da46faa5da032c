package com.telsavo.limdesk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telsavo.limdesk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.2.7";
  @Deprecated
  public static final String PACKAGE_NAME = "com.telsavo.limdesk";
}
