/*
 * Read-only queries that a statistics tracker uses to collect current playback and delivery
 * figures, such as CDN, format, stream URL, bitrate, watch times and per-CDN lists.
 */
package ru.welsavia.channelone.tv1player.publicAPI;

public interface RtTrackerEvents {
    String getCurrentCdn();

    String getPlayingVideoFormat();

    String getSteamUrl();

    long getBitrate();

    int getSummaryWatchTime();

    int getTimeFromStartWatching();

    int getVideoId();

    String getVideoType();

    String getCdnList();

    String getCdnBandwidth();

    String getCdnBufferings();

    String getCdnError();

    String getCdnSwitches();
}
