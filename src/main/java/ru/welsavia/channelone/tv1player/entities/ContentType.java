/*
 * Names the four kinds of content the player distinguishes: channel video, on-demand video,
 * on-demand news and live.
 */
package ru.welsavia.channelone.tv1player.entities;

public enum ContentType {
    CHANNEL_VIDEO,
    VOD_VIDEO,
    VOD_NEWS,
    LIVE
}
