/*
 * Holds one stream URL together with playback counters for buffering, source switches and errors,
 * a bandwidth figure and an active flag. The CDN name and the video type are both derived from the
 * URL on demand. Each getter parses the URL only while its own field is still the empty string,
 * then keeps the result. The counters are changed only by their matching increment and clear
 * methods.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.HashMap;
import java.util.Map;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class Cdn {
    public static final String HLS = "hls";

    private String cdn;
    private String videoType;
    private boolean isActive;
    private String url;
    private int bufferingCount;
    private int switchCount;
    private long bandwidth;
    private int errorCounter;

    /**
     * Every constructor starts cdn and videoType as empty strings, which getCdn and getVideoType
     * read as "not parsed yet".
     */
    public Cdn() {
        this.url = "";
        this.cdn = "";
        this.videoType = "";
        this.isActive = false;
        this.bufferingCount = 0;
        this.switchCount = 0;
        this.bandwidth = 0;
        this.errorCounter = 0;
    }

    public Cdn(String url) {
        this.url = url;
        this.cdn = "";
        this.videoType = "";
        this.isActive = false;
        this.bufferingCount = 0;
        this.switchCount = 0;
        this.bandwidth = 0;
        this.errorCounter = 0;
    }

    /**
     * Only the video URL is taken from sourceInfo; a null sourceInfo throws NullPointerException
     * here.
     */
    public Cdn(SourceInfo sourceInfo) {
        this.url = sourceInfo.getVideoUrl();
        this.cdn = "";
        this.videoType = "";
        this.isActive = false;
        this.bufferingCount = 0;
        this.switchCount = 0;
        this.bandwidth = 0;
        this.errorCounter = 0;
    }

    private String parseCdnFromUrl(final String url) {
        if (url == null || url.isEmpty()) return "";
        String[] outerSplitUrl = url.split("\\?");
        if (outerSplitUrl.length > 1) {
            String rawParams = outerSplitUrl[1];
            String[] paramsArray = rawParams.split("&");
            String key;
            String value;
            Map<String, String> params = new HashMap<>();
            for (String rawParam : paramsArray) {
                key = rawParam.split("=")[0];
                value = rawParam.contains("=") ? rawParam.split("=", -1)[1].replace("http://", "").replace("https://", "") : "";
                params.put(key, value);
            }
            return params.containsKey("cdn") ? params.get("cdn") : "";
        }
        return "";
    }

    /**
     * Returns the text after the last dot in the last path segment before '?'. Example:
     * "h/p/index.m3u8?t=1" gives "m3u8". A null URL, or a segment with no dot, throws inside the
     * try and falls back to HLS; an empty URL also gives HLS.
     */
    private String parseVideoTypeFromUrl(final String url) {
        try {
            if (!url.isEmpty()) {
                String[] splitQ = url.split("\\?");
                // For a URL made only of '?' characters, split drops every empty string and
                // returns no elements, so control reaches the HLS default below.
                if (splitQ.length > 0) {
                    String withoutQ = splitQ[0];
                    withoutQ = withoutQ.substring(withoutQ.lastIndexOf("/") + 1);
                    withoutQ = withoutQ.substring(withoutQ.lastIndexOf("."));
                    if (withoutQ.startsWith("."))
                        withoutQ = withoutQ.substring(1, withoutQ.length());
                    // A last segment ending in a dot, such as "index.", leaves an empty extension
                    // and so gives HLS.
                    return withoutQ.isEmpty() ? HLS : withoutQ;
                }
            }
        } catch (Exception e) {
            Loggi.e(e.getMessage(), e);
        }
        return HLS;
    }

    public void clearBuffering() {
        this.bufferingCount = 0;
    }

    public void clearError() {
        this.errorCounter = 0;
    }

    public void clearSwitcher() {
        this.switchCount = 0;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public int getBufferingCount() {
        return bufferingCount;
    }

    public String getCdn() {
        // An empty result is not stored as final, so a URL with no cdn parameter is parsed again
        // on every call.
        if (this.cdn.isEmpty()) {
            cdn = parseCdnFromUrl(this.url);
        }
        return cdn;
    }

    public int getErrorCounter() {
        return errorCounter;
    }

    public int getSwitchCount() {
        return switchCount;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoType() {
        // The parser never returns an empty string, so the type is fixed after the first call; a
        // later setUrl does not change it.
        if (this.videoType.isEmpty()) {
            videoType = parseVideoTypeFromUrl(this.url);
        }
        return videoType;
    }

    /**
     * The counters have no upper bound; only clearBuffering, clearError and clearSwitcher set them
     * back to zero.
     */
    public void incrementBuffering() {
        this.bufferingCount += 1;
    }

    public void incrementError() {
        this.errorCounter += 1;
    }

    public void incrementSwitch() {
        this.switchCount += 1;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
