/*
 * Groups a playlist entry's id, title, poster and media source with four ad URL lists. Every
 * reference is stored as passed in, and each can be swapped through a setter.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.List;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * A play list entry.
 * mediaData - source of the playable url (mediaData.getVideoUrl())
 * prerollURL, midrollURL, postrollURL, pauseRollURL - lists of ad URLs
 */

public class Item {
    private int id;
    private String title;
    /**
     * The playable URL is read through this object, so it must be set before getMediaURL is
     * called.
     */
    private SourceInfo mediaData;
    private String poster;
    private List<String> prerollURL;
    private List<String> postrollURL;
    private List<String> midrollURL;
    private List<String> pauseRollURL;

    /**
     * Nothing is checked or copied: null lists and a null mediaData are accepted, and any later
     * change a caller makes to a passed list shows through the getters.
     */
    public Item(int id, String title, SourceInfo mediaData, String poster, List<String> prerollURL,
        List<String> postrollURL, List<String> midrollURL, List<String> pauseRollURL) {
        this.id = id;
        this.title = title;
        this.mediaData = mediaData;
        this.poster = poster;
        this.prerollURL = prerollURL;
        this.postrollURL = postrollURL;
        this.midrollURL = midrollURL;
        this.pauseRollURL = pauseRollURL;
    }

    public int getId() {
        return id;
    }

    public SourceInfo getMediaData() {
        return this.mediaData;
    }

    /**
     * This delegates to mediaData, so it throws NullPointerException when the media source is
     * null, for example after setMediaData(null).
     */
    public String getMediaURL() {
        return this.mediaData.getVideoUrl();
    }

    public List<String> getMidrollURL() {
        return midrollURL;
    }

    public List<String> getPauseRollURL() {
        return pauseRollURL;
    }

    public String getPoster() {
        return poster;
    }

    public List<String> getPostrollURL() {
        return postrollURL;
    }

    public List<String> getPrerollURL() {
        return prerollURL;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaData(SourceInfo mediaData) {
        this.mediaData = mediaData;
    }

    public void setMidrollURL(List<String> midrollURL) {
        this.midrollURL = midrollURL;
    }

    public void setPauseRollURL(List<String> pauseRollURL) {
        this.pauseRollURL = pauseRollURL;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setPostrollURL(List<String> postrollURL) {
        this.postrollURL = postrollURL;
    }

    public void setPrerollURL(List<String> prerollURL) {
        this.prerollURL = prerollURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
