/*
 * Holds the query keys for the reports built in RtTracker.trackEvent. Each key already ends in
 * '=', so the caller appends the value right after it. The class is package-private, so only code
 * in this package can use it.
 */
package ru.welsavia.channelone.tv1player.trackerRuntime;

class RtTrackerParams {
  static final String STATISTIC_VERSION = "v=";
  static final String USER_ID = "id=";
  static final String SUMMARY_WATCHING_TIME = "on=";
  static final String TIME_FROM_START = "up=";
  static final String CONTENT_TYPE = "ct=";
  static final String STREAM_URL = "cn=";
  static final String USER_UNIX_TIMESTAMP = "tc=";
  static final String P2P = "p2p=";
  static final String CDN_DOMAIN_URL = "cdn=";
  static final String CDN_DOMAIN_LIST = "cdns=";
  static final String CDN_LIST_BUFFERING_COUNT = "buf=";
  static final String CDN_LIST_SWITCH_COUNT = "sw=";
  static final String CDN_LIST_BANDWIDTH = "bw=";
  static final String CDN_LIST_ERROR_COUNT = "err=";
  static final String PLAYER_VERSION = "f=";
  static final String BITRATE = "cbr=";
  static final String PLAYING_CONTENT_TYPE = "st=";
  static final String DEVICE_TYPE = "dv=";
  static final String TIME_FROM_LAST_STATISTIC_SENT = "stime=";
}
