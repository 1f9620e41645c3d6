/*
 * Describes one selectable video quality: a label, a height and width, a bitrate and a flag for
 * automatic selection. equals and hashCode both use all five fields, so two instances match only
 * when every field matches. Because the setters change those same fields, an instance changed
 * while stored in a hash-based set or used as a map key will no longer be found there.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;

public class Quality implements Serializable {
    private String quality;
    private int height;
    private int width;
    private long bitrate;
    private boolean autoQualityEnable;

    public Quality(String quality, int height, int width, long bitrate, boolean autoQualityEnable) {
        this.quality = quality;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.autoQualityEnable = autoQualityEnable;
    }

    @Override
    public boolean equals(Object q) {
        if (q == this) return true;
        if (!(q instanceof Quality)) {
            return false;
        }
        Quality quality = (Quality) q;
        // This throws NullPointerException when this object's label is null; a null label on the
        // other object just gives false.
        return this.quality.equals(quality.quality)
                && this.height == quality.height
                && this.width == quality.width
                && this.bitrate == quality.bitrate
                && this.autoQualityEnable == quality.autoQualityEnable;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Divides by 1024 and rounds up: a bitrate of 1500 gives 1.46, which rounds up to 2; 0 gives
     * 0.
     */
    public long getBitrateInKbs() {
        return (long) Math.ceil(this.bitrate / 1024.0);
    }

    public int getHeight() {
        return height;
    }

    public String getQuality() {
        return quality;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // A null label throws NullPointerException here as well, as in equals.
        int result = quality.hashCode();
        result = 31 * result + this.height;
        result = 31 * result + this.width;
        result = 31 * result + Long.valueOf(this.bitrate).hashCode();
        result = 31 * result + Boolean.valueOf(this.autoQualityEnable).hashCode();
        return result;
    }

    public boolean isAutoQualityEnable() {
        return autoQualityEnable;
    }

    public void setAutoQualityEnable(boolean autoQualityEnable) {
        this.autoQualityEnable = autoQualityEnable;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "Quality{" +
                ", quality='" + quality + '\'' +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", autoQualityEnable='" + autoQualityEnable + '\'' +
                '}';
    }
}
