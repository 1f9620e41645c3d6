/*
 * Names the stream formats a source can be listed under.
 */
package ru.welsavia.channelone.tv1player.player.model;

/**
 * Stream formats in the order names of the config's src_order. UNKNOWN leaves the format to be
 * inferred from the URL.
 */
public enum VideoType {
    MPDP,
    MPD,
    HLS,
    UNKNOWN
}
