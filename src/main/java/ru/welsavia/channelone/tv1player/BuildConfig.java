package ru.welsavia.channelone.tv1player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ru.welsavia.channelone.tv1player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "2.5.3";
  public static final String API_URL_HLS_SESSION = "http://hls-session.example/";
  public static final String CHANNEL_ONE_TRACKER_NAME = "tv1mobile/android";
  public static final String SDK_VERSION = VERSION_NAME;
}
