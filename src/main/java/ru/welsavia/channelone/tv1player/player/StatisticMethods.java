/*
 * Playback statistics: video ids, watch times, stream format, URL, bitrate and bandwidth, and CDN
 * data. The clear methods reset the buffering, CDN-switch and CDN-error counters. getCurrentCdn
 * may return null, while getCdnList is annotated never to return null.
 */
package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Cdn;

public interface StatisticMethods {

    void clearBuffering();

    void clearCdnSwitches();

    void clearCdnErrors();

    int getVideoId();

    int getTimeFromStartWatching();

    int getSummaryWatchTime();

    public String getPlayingVideoFormat();

    public String getVideoType();

    public String getSteamUrl();

    long getBitrate();

    @Nullable
    Cdn getCurrentCdn();

    @NonNull List<Cdn> getCdnList();

    long getCurrentBandwidth();
}
