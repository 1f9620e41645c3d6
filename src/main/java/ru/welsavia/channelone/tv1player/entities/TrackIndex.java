/*
 * Locates a track by group index and track index along with its bitrate; -1 in either index means
 * that part was not found.
 */
package ru.welsavia.channelone.tv1player.entities;

public class TrackIndex {
    private int groupIndex;
    private int trackIndex;
    private long bitrate;

    private static final int NOT_FOUND = -1;

    public TrackIndex(int groupIndex, int trackIndex, long bitrate) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.bitrate = bitrate;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Divides by 1024 and rounds up, then narrows to int: 2049 gives 2.0009, which rounds up to 3.
     */
    public int getBitrateKbs() {
        return (int) Math.ceil(bitrate / 1024.0);
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public boolean isGroupFound() {
        return groupIndex != NOT_FOUND;
    }

    public boolean isTrackFound() {
        return trackIndex != NOT_FOUND;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }
}
