/*
 * Immutable value grouping a channel's country and geo with one list of stream URLs per format and
 * one list of ad URLs per roll type. Every field is set once in the constructor and only read back
 * through getters, and each list is stored as passed in, nulls included.
 */
package ru.welsavia.channelone.tv1player.player.model;

import java.util.List;

/**
 * The live stream lists and ad URLs of one channel, as mapped from the stream and ad APIs.
 */
public class LiveStreamInfo {

    private final String country;
    private final String geo;
    /**
     * One list per stream format, matching the HLS, MPD and MPDP values of VideoType.
     */
    private final List<String> liveHlsStreamPlaylist;
    private final List<String> liveMpdStreamPlaylist;
    private final List<String> liveMpdpStreamPlaylist;
    /**
     * Lists rather than single strings, so several candidate URLs per roll can be kept, as
     * AdvertStream's AdList carries them.
     */
    private final List<String> preRollUrl;
    private final List<String> pauseRollUrl;
    private final List<String> midRollUrl;

    /**
     * Country comes before geo here, the reverse of GeoInfo's constructor; both are Strings, so
     * swapping them still compiles.
     */
    public LiveStreamInfo(String country, String geo, List<String> liveHlsStreamPlaylist,
                          List<String> liveMpdStreamPlaylist, List<String> liveMpdpStreamPlaylist,
                          List<String> preRollUrl, List<String> pauseRollUrl, List<String> midRollUrl) {
        this.country = country;
        this.geo = geo;
        this.liveHlsStreamPlaylist = liveHlsStreamPlaylist;
        this.liveMpdStreamPlaylist = liveMpdStreamPlaylist;
        this.liveMpdpStreamPlaylist = liveMpdpStreamPlaylist;
        this.preRollUrl = preRollUrl;
        this.pauseRollUrl = pauseRollUrl;
        this.midRollUrl = midRollUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getGeo() {
        return geo;
    }

    public List<String> getLiveHlsStreamPlaylist() {
        return liveHlsStreamPlaylist;
    }

    public List<String> getLiveMpdStreamPlaylist() {
        return liveMpdStreamPlaylist;
    }

    public List<String> getLiveMpdpStreamPlaylist() {
        return liveMpdpStreamPlaylist;
    }

    public List<String> getPreRollUrl() {
        return preRollUrl;
    }

    public List<String> getPauseRollUrl() {
        return pauseRollUrl;
    }

    public List<String> getMidRollUrl() {
        return midRollUrl;
    }

    @Override
    public String toString() {
        // Prints every list in full, stream and ad URLs included.
        return "LiveStreamInfo{country='" + country + "', geo='" + geo
                + "', hls=" + liveHlsStreamPlaylist + ", mpd=" + liveMpdStreamPlaylist
                + ", mpdp=" + liveMpdpStreamPlaylist + ", preRoll=" + preRollUrl
                + ", pauseRoll=" + pauseRollUrl + ", midRoll=" + midRollUrl + "}";
    }
}
