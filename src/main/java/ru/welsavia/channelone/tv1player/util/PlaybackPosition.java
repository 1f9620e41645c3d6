/*
 * Mutable, serializable record of a window index and a position in it, with -1 in both meaning
 * empty. Holders fill it with setPlaybackPosition, reset it with clearPosition and can move it
 * back with subtractPosition before resuming.
 */
package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

/**
 * A saved playback position: the window and the position inside it in milliseconds. Empty means
 * nothing is saved and playback starts from the default position.
 */
public class PlaybackPosition implements Serializable {

    private static final int EMPTY_WINDOW_INDEX = -1;
    private static final long EMPTY_POSITION_MS = -1;

    private int windowIndex;
    private long positionMs;

    public PlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    /**
     * A new instance on every call, because holders change it in place.
     */
    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(EMPTY_WINDOW_INDEX, EMPTY_POSITION_MS);
    }

    public boolean isEmpty() {
        // Both fields must be -1; a position with only one of them at -1 does not count as empty.
        return windowIndex == EMPTY_WINDOW_INDEX && positionMs == EMPTY_POSITION_MS;
    }

    public void setPlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public void clearPosition() {
        setPlaybackPosition(EMPTY_WINDOW_INDEX, EMPTY_POSITION_MS);
    }

    /**
     * Moves the position back by the given milliseconds, for example the time an ad played while
     * the position was saved. It never goes below 0.
     */
    public void subtractPosition(long ms) {
        // 5000 ms minus 7000 ms gives 0, not -2000. On an empty position (-1) any call also gives
        // 0, after which isEmpty returns false.
        positionMs = Math.max(0, positionMs - ms);
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public long getPositionMs() {
        return positionMs;
    }

    @Override
    public String toString() {
        return "PlaybackPosition{windowIndex=" + windowIndex + ", positionMs=" + positionMs + "}";
    }
}
