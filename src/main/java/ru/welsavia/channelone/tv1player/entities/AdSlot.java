package ru.welsavia.channelone.tv1player.entities;

/**
 * One ad slot: the start time of an ad block and its duration.
 * Two slots are equal when they start at the same time.
 */

public class AdSlot {
    private long startTime;
    private double duration;

    public AdSlot(long startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     * Only startTime decides equality, so two slots at the same start with different durations
     * count as equal. A null argument gives false.
     */
    @Override
    public boolean equals(Object data) {
        if (data instanceof AdSlot) {
            return ((AdSlot) data).getStartTime() == this.startTime;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (int) (startTime ^ (startTime >>> 32));
    }

    public double getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "Ad starts at - " + startTime + " duration - " + duration;
    }
}
