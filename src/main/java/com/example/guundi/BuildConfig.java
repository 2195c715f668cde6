package com.example.guundi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.guundi";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 16;

  public static final String VERSION_NAME = "1.0.14";

  // Field from build type: release
  public static final String GUUNDI_API_BASE_URL = "https://backend.example:8443/";

  // Field from build type: release
  public static final String GUUNDI_GOOGLE_WEB_CLIENT_ID = "";
}
