package com.dorrero.guard;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dorrero.guard";
  public static final String BUILD_TYPE = "fieldTest";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0.1";
  public static final boolean DORRERO_GOOGLE_MAPS_CONFIGURED = true;
  public static final String DORRERO_API_BASE_URL = "${dorrero.api.base.url}";
  public static final boolean DORRERO_ENABLE_NETWORK_CALLS = true;
  public static final String DORRERO_TENANT_CODE = "SBBS_SAAS";
  public static final String DORRERO_ENVIRONMENT = "production-test";
}
