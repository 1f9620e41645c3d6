/*
 * Mutable holder for one playable item's descriptive data: its URL type, title, duration, link and
 * poster. Values are set one at a time through setters and read back through getters, with no
 * checks, so any field stays null or zero until it is set. toString prints all five fields for
 * logging.
 */
package ru.welsavia.channelone.tv1player.player.model;

public class VitrinaPlayerMetaInfo {

    /**
     * Each constant carries a lowercase label that toString returns, so LIVE prints as live, while
     * name() still gives LIVE.
     */
    public enum UrlType {

        LIVE("live"),
        CHANNEL("channel"),
        VOD("vod"),
        DVR("dvr");

        private final String text;

        UrlType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    private UrlType urlType;
    private String title;
    private long duration;
    private String link;
    private String poster;

    public long getDuration() {
        return duration;
    }

    public String getLink() {
        return link;
    }

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }

    public UrlType getUrlType() {
        return urlType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlType(UrlType urlType) {
        this.urlType = urlType;
    }

    /**
     * urlType is printed through UrlType.toString, so a VOD item shows urlType=vod, and unset
     * fields print as null.
     */
    @Override
    public String toString() {
        return "VitrinaPlayerMetaInfo{" +
                "urlType=" + urlType +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", link='" + link + '\'' +
                ", poster='" + poster + '\'' +
                '}';
    }
}
