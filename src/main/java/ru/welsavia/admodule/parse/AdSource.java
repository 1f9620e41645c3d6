/*
 * Pairs a media URL with its bitrate, converted once in the constructor from kilobits to bits per
 * second.
 */
package ru.welsavia.admodule.parse;

/**
 * One media file of a video ad. The bitrate is kept in bits per second like the player's
 * Quality (600 kbps = 614400), while VAST gives it in kbps.
 */
public class AdSource {

    private final String mUrl;
    private final long mBitrate;

    public AdSource(String url, long bitrateKbps) {
        mUrl = url;
        // A bitrate of 0, as the converter gives for a missing value, stays 0.
        mBitrate = bitrateKbps * 1024;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getBitrate() {
        return mBitrate;
    }
}
