/*
 * Reports playback statistics for one player, one report per trackEvent call, as a GET query sent
 * through TrackingService. trackEvent reads the player's current state, builds the query from
 * RtTrackerParams keys, hands the URL to the superclass, then records the send time. Values that
 * cover each CDN are written as comma lists that end in a total, and every bitrate is rounded into
 * one of five fixed tiers first. The report interval, the preferences file name, the server URL
 * and the player version string are all fixed when the object is built.
 */
package ru.welsavia.channelone.tv1player.trackerRuntime;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.player.VitrinaTVPlayer;
import ru.welsavia.channelone.tv1player.publicAPI.SimpleRtTracker;
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class RtTracker extends SimpleRtTracker {

  private static final String TAG = "RtTracker";
  private static final String PREFS_FILE = "rt_statistic.xml";
  /**
   * Sent as the dv value through DeviceType.toString, so every report from this class carries
   * "mob".
   */
  private static final DeviceType DEV_TYPE = DeviceType.MOBILE;
  /**
   * Being static final, this is read once, when the class is initialized; a user id that
   * TrackerSettings returns later is not picked up here.
   */
  private static final String USER_ID = TrackerSettings.getUserId();
  private static final String DEFAULT_SERVER_URL = "http://stats.example/live/";
  private static final int P2P = 0;
  private static final int VERSION = 3;
  /**
   * Handed to the superclass constructor together with PREFS_FILE; how the interval is applied is
   * left to the superclass.
   */
  private static final int INTERVAL = 120_000;
  private String PLAYER_VERSION = "";
  private String mServerUrl;

  public RtTracker(Context context, VitrinaTVPlayer videoPlayer, String vitrinaTvPlayerVersionName, String versionName) {
    this(context, videoPlayer, vitrinaTvPlayerVersionName, DEFAULT_SERVER_URL, versionName);
  }

  public RtTracker(Context context, VitrinaTVPlayer videoPlayer, String vitrinaTvPlayerVersionName, String serverUrl, String versionName) {
    super(context, videoPlayer, INTERVAL, PREFS_FILE);
    // Sent as the f value; for example "2.1" and "45" give "2.1_45".
    PLAYER_VERSION = vitrinaTvPlayerVersionName + "_" + versionName;
    mServerUrl = serverUrl;
  }

  /**
   * Divides by 1024, then maps the result onto the tiers 350, 650, 950, 1250 and 2400; each bound
   * is strict, so exactly 600 still gives 350. For example 1,000,000 becomes 976, which is over
   * 900 but not over 1200, so it gives 950.
   */
  private long convertToKb(long bitRate) {
    int bitrateKb = (int) (bitRate / 1024);
    if (bitrateKb > 600) {
      if (bitrateKb > 900) {
        if (bitrateKb > 1200) {
          if (bitrateKb > 2350) {
            return 2400;
          }
          return 1250;
        }
        return 950;
      }
      return 650;
    }
    return 350;
  }

  private void sendTrackingUrlToService(String url) {
    super.sendTrackingUrlToService(url, TrackingService.class);
  }

  @Override
  public long getBitrate() {
    // The player's raw bitrate goes through the same tiers as the per-CDN bandwidths, so cbr and
    // bw use one scale.
    return convertToKb(getVideoPlayer().getBitrate());
  }

  @Override
  public String getCdnBandwidth() {
    // For two CDNs with bandwidths 1,000,000 and 500,000, the tiers give 950 and 350 (488 after
    // division), so the result is "950,350,1300". An empty list gives just "0".
    List<Cdn> cdnList = getVideoPlayer().getCdnList();
    StringBuilder builder = new StringBuilder();
    int summary = 0;
    for (Cdn cdn : cdnList) {
      long bitrate = convertToKb(cdn.getBandwidth());
      builder.append(bitrate).append(",");
      summary += bitrate;
    }
    builder.append(summary);
    return builder.toString();
  }

  @Override
  public String getCdnBufferings() {
    List<Cdn> cdnList = getVideoPlayer().getCdnList();
    StringBuilder builder = new StringBuilder();
    int summary = 0;
    for (Cdn cdn : cdnList) {
      builder.append(cdn.getBufferingCount()).append(",");
      summary += cdn.getBufferingCount();
    }
    builder.append(summary);
    return builder.toString();
  }

  @Override
  public String getCdnError() {
    List<Cdn> cdnList = getVideoPlayer().getCdnList();
    StringBuilder builder = new StringBuilder();
    int summary = 0;
    for (Cdn cdn : cdnList) {
      builder.append(cdn.getErrorCounter()).append(",");
      summary += cdn.getErrorCounter();
    }
    builder.append(summary);
    return builder.toString();
  }

  @Override
  public String getCdnList() {
    // The trailing "all" stands in the slot that the other per-CDN lists fill with their total, so
    // entries line up by position as long as the player's list does not change between calls.
    List<Cdn> cdnList = getVideoPlayer().getCdnList();
    StringBuilder builder = new StringBuilder();
    for (Cdn cdn : cdnList) {
      builder.append(cdn.getCdn()).append(",");
    }
    return builder.append("all").toString();
  }

  @Override
  public String getCdnSwitches() {
    List<Cdn> cdnList = getVideoPlayer().getCdnList();
    StringBuilder builder = new StringBuilder();
    int summary = 0;
    for (Cdn cdn : cdnList) {
      builder.append(cdn.getSwitchCount()).append(",");
      summary += cdn.getSwitchCount();
    }
    builder.append(summary);
    return builder.toString();
  }

  @Override
  public String getCurrentCdn() {
    // With no current CDN this returns "", so the cdn key is still sent, with an empty value.
    if (getVideoPlayer().getCurrentCdn() != null) {
      return getVideoPlayer().getCurrentCdn().getCdn();
    }
    return "";
  }

  @Override
  public String getPlayingVideoFormat() {
    return getVideoPlayer().getPlayingVideoFormat();
  }

  public String getServerUrl() {
    return mServerUrl;
  }

  @Override
  public String getSteamUrl() {
    if (getVideoPlayer().getCurrentCdn() != null) {
      return getVideoPlayer().getCurrentCdn().getUrl();
    }
    return "";
  }

  @Override
  public int getSummaryWatchTime() {
    return getVideoPlayer().getSummaryWatchTime();
  }

  @Override
  public int getTimeFromStartWatching() {
    return getVideoPlayer().getTimeFromStartWatching();
  }

  @Override
  public int getVideoId() {
    return getVideoPlayer().getVideoId();
  }

  @Override
  public String getVideoType() {
    return getVideoPlayer().getVideoType();
  }

  @Override
  public void trackEvent() {
    Loggi.i(TAG, "call startSession videoId=" + getVideoId() + " videoType=" + getVideoType());
    // Values are appended to the query as they come, one "key=value" pair per line, joined by '&';
    // only the stream URL, which may carry its own query, is encoded.
    String url = new StringBuilder(getServerUrl()).append("?")
        .append(RtTrackerParams.STATISTIC_VERSION + VERSION).append("&")//версии формата статистики
        .append(RtTrackerParams.USER_ID + USER_ID).append("&")//user_id
        .append(RtTrackerParams.SUMMARY_WATCHING_TIME + getSummaryWatchTime()).append("&")//время просмотра
        .append(RtTrackerParams.TIME_FROM_START + getTimeFromStartWatching()).append("&")//время с начала просмотра
        .append(RtTrackerParams.CONTENT_TYPE + getVideoType()).append("&")//тип контента
        .append(RtTrackerParams.STREAM_URL + Uri.encode(getSteamUrl())).append("&")//урл потока
        .append(RtTrackerParams.USER_UNIX_TIMESTAMP + getCurrentTimeInUnixTimeStamp()).append("&")//тек время UnixTimeStamp
        .append(RtTrackerParams.P2P + P2P).append("&")//значение 0 - "фиксированны"
        .append(RtTrackerParams.CDN_DOMAIN_URL + getCurrentCdn()).append("&")//CDN урл
        .append(RtTrackerParams.CDN_DOMAIN_LIST + getCdnList()).append("&")//тек список адресов в режиме AutoDetection
        .append(RtTrackerParams.CDN_LIST_BUFFERING_COUNT + getCdnBufferings()).append("&")//список и сумарное кол-во буфферизаций
        .append(RtTrackerParams.CDN_LIST_SWITCH_COUNT + getCdnSwitches()).append("&")//список и сумарное кол-во переключений каждого URL
        .append(RtTrackerParams.CDN_LIST_BANDWIDTH + getCdnBandwidth()).append("&")//список и сумарное текущий битрейт каждого URL
        .append(RtTrackerParams.CDN_LIST_ERROR_COUNT + getCdnError()).append("&")//список и сумарное ошибок каждого URL
        .append(RtTrackerParams.PLAYER_VERSION + PLAYER_VERSION).append("&")// версия видеоплеера
        .append(RtTrackerParams.BITRATE + getBitrate()).append("&")//текущий битрейт
        .append(RtTrackerParams.PLAYING_CONTENT_TYPE + getPlayingVideoFormat()).append("&")//текущий тип видео
        .append(RtTrackerParams.DEVICE_TYPE + DEV_TYPE).append("&")//тип девайса mob - мобильный, desk - десктоп, stb - стб
        .append(RtTrackerParams.TIME_FROM_LAST_STATISTIC_SENT + getTimeFromLastStatisticSend())//time from last statistic sent
        .toString();
    // The stime value is read while the URL is built, before updateLastSentTime runs, so the
    // report carries the time since the previous send and not zero.
    sendTrackingUrlToService(url);
    updateLastSentTime();
  }
}
