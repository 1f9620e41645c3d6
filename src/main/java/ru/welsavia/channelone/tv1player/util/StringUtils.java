/*
 * Static helpers that map a VideoType to a manifest file extension and test strings for null or
 * empty.
 */
package ru.welsavia.channelone.tv1player.util;

import org.jetbrains.annotations.Nullable;

import ru.welsavia.channelone.tv1player.player.model.VideoType;

public final class StringUtils {

    private StringUtils() {
    }

    @Nullable
    public static String convertVideoTypeToExtension(VideoType type) {
        // Both MPD variants map to .mpd. A null type throws NullPointerException from the switch,
        // and any other constant yields null.
        switch (type) {
            case MPDP:
            case MPD:
                return ".mpd";
            case HLS:
                return ".m3u8";
            default:
                return null;
        }
    }

    public static boolean isNotNullOrEmpty(final String value) {
        return !isNullOrEmpty(value);
    }

    public static boolean isNullOrEmpty(final String value) {
        if (value == null)
            return true;
        return value.isEmpty();
    }
}
