package com.selsalix.motionvibe;

/**
 * The build's constants, as the Android Gradle plugin would generate them for the flavour built here.
 */
public final class BuildConfig {
  public static final String FLAVOR = "mvchl";
  public static final int NETWORK_ID = 1;
  public static final String API_URL = "http://127.0.0.1:8080/";
}
