/*
 * Immutable pair of a stream URL and its VideoType, built with a known type or through the factory
 * with UNKNOWN.
 */
package ru.welsavia.channelone.tv1player.player.model;

/**
 * One playable source: its URL and the stream format it was listed under.
 */
public class SourceInfo {

    private final VideoType videoType;
    private final String videoUrl;

    public SourceInfo(VideoType videoType, String videoUrl) {
        this.videoType = videoType;
        this.videoUrl = videoUrl;
    }

    /**
     * For a URL whose format is not known in advance; the player infers it from the URL.
     */
    public static SourceInfo createDifferentVideoSourceData(String url) {
        return new SourceInfo(VideoType.UNKNOWN, url);
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
        // Includes the full URL in the text.
        return "SourceInfo{videoType=" + videoType + ", videoUrl='" + videoUrl + "'}";
    }
}
