/*
 * Pairs a caption track string with its display label; both are stored as given and can be
 * replaced through the setters.
 */
package ru.welsavia.channelone.tv1player.entities;

public class Caption {
    private String track;
    private String label;

    public Caption(String track, String label) {
        this.track = track;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getTrack() {
        return track;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTrack(String track) {
        this.track = track;
    }
}
